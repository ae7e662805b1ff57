package aiqu.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayDeque;

/**
 * Shows the window pages one at a time in one floating dialog over the host activity and keeps a
 * back stack. show pushes a page, back pops one (closing when the stack empties),
 * close closes the dialog and clears the stack. All calls run on the main thread.
 */
public class WindowNavigator {

    public interface ConfirmCallback {
        void onConfirm();
    }

    private static Activity host;
    private static Dialog dialog;
    private static FrameLayout container;
    /**
     * The head of the deque is the page on screen, and each page appears in it at most once.
     */
    private static final ArrayDeque<LinearLayout> pages = new ArrayDeque<>();

    /** Sets the activity the dialog is shown over; an open dialog on another activity is closed. */
    public static void init(Activity activity) {
        // Only a change of activity closes the dialog; calling again with the same activity keeps
        // the stack.
        if (activity != host) {
            close();
            host = activity;
        }
    }

    public static void show(LinearLayout page) {
        if (page == null) {
            return;
        }
        // Without a live host, the old stack is dropped and an activity is looked for in the
        // page's own context.
        if (host == null || host.isFinishing()) {
            close();
            host = findActivity(page.getContext());
        }
        if (host == null || host.isFinishing()) {
            return;
        }
        // Removing first moves a page that is already stacked to the top, rather than listing it
        // twice.
        pages.remove(page);
        pages.push(page);
        if (dialog == null) {
            createDialog();
        }
        showTop();
    }

    public static void back() {
        // poll on an empty stack returns null, so back with nothing open just closes.
        pages.poll();
        if (pages.isEmpty()) {
            close();
        } else {
            showTop();
        }
    }

    public static void close() {
        pages.clear();
        // The fields are cleared before dismiss, so the dismiss listener sees dialog != d and
        // skips its own cleanup.
        Dialog d = dialog;
        dialog = null;
        container = null;
        // A dialog whose activity is gone has no window left to remove.
        if (d != null && d.isShowing() && !host.isDestroyed()) {
            d.dismiss();
        }
    }

    private static void showTop() {
        // Only the top page is attached; pages below keep their views but sit outside the
        // hierarchy.
        container.removeAllViews();
        LinearLayout page = pages.peek();
        // A view can have only one parent, so a page attached elsewhere is detached first.
        if (page.getParent() != null) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private static void createDialog() {
        final Dialog d = new Dialog(host) {
            @Override
            public void onBackPressed() {
                // The system back key pops one page instead of dismissing the whole dialog.
                back();
            }
        };
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside do nothing; only close, back or dismissal from outside end the dialog.
        d.setCanceledOnTouchOutside(false);
        container = new FrameLayout(host);
        container.setBackgroundColor(Color.WHITE);
        d.setContentView(container);
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface di) {
                // Dismissed from outside (e.g. the activity went away): forget the pages too.
                if (dialog == d) {
                    dialog = null;
                    container = null;
                    pages.clear();
                }
            }
        });
        Window w = d.getWindow();
        DisplayMetrics dm = host.getResources().getDisplayMetrics();
        w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 90% of the width capped at 480 dp, and 85% of the height capped at 600 dp. At 1080 x
        // 1920 px and density 3 this gives min(972, 1440) by min(1632, 1800), so 972 x 1632.
        w.setLayout(Math.min((int) (dm.widthPixels * 0.9f), (int) (480 * dm.density)),
                Math.min((int) (dm.heightPixels * 0.85f), (int) (600 * dm.density)));
        // ADJUST_RESIZE shrinks the window above the keyboard so input fields stay visible.
        w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog = d;
    }

    private static Activity findActivity(Context context) {
        // Unwraps ContextWrapper layers until an activity is found; a context without one gives
        // null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
