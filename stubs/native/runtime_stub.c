/*
 * Stands in for libaspruntime.so, the runtime library that com.syvavia.aiquyouxi.AiQuYouXi loads
 * after LBenHook. Nothing calls into it, so it is an empty shared object with one dummy symbol.
 */
int aspruntime_stub_present(void) {
    return 1;
}
