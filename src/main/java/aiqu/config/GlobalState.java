/*
 * Holds process-wide mutable state as public static fields that any class can read or overwrite
 * without synchronisation. gameInfo and userInfo start as empty objects, the other references stay
 * null until assigned, and the four flags start with the defaults shown.
 */
package aiqu.config;

import android.app.Dialog;

import com.valnonor.sdk.domain.DeviceMsg;
import com.valnonor.sdk.domain.GameInfo;
import com.valnonor.sdk.domain.OnLogoutListener;
import com.valnonor.sdk.domain.RoleData;
import com.valnonor.sdk.domain.ValnonorUserInfo;

public class GlobalState {
    public static Dialog dialog ;
    public static DeviceMsg deviceMsg;
    public static String cpsName;
    public static String gameId;
    public static String appId;
    public static OnLogoutListener logoutListener;
    public static RoleData roleData;
    public static GameInfo gameInfo = new GameInfo();
    /** 用户信息 */
    public static ValnonorUserInfo userInfo = new ValnonorUserInfo();

    public static boolean floatHidden = false;
    public static boolean soundEnabled = true;
    public static boolean autoLogin = false;
    public static boolean debugMode = false;
}
