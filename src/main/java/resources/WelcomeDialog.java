package resources;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

/**
 * The first-visit welcome shown on the home page while the academy asks for it
 * (Academy.shouldShowWelcome). Its button takes the new member on to fill in their profile, and
 * the welcome is then not shown again in this session.
 */
public class WelcomeDialog extends AppCompatDialogFragment {

    public interface WelcomeListener {
        void onMessagesClicked();
    }

    private WelcomeListener listener;

    public static WelcomeDialog newInstance(WelcomeListener listener) {
        WelcomeDialog dialog = new WelcomeDialog();
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String academy = Application_Schoox.getInstance().getUser() != null ? Application_Schoox.getInstance().getUser().getName() : "";
        return new AlertDialog.Builder(requireContext())
                .setTitle(String.format(AppUtils.translate("Welcome to %s"), academy))
                .setMessage(AppUtils.translate("Start by completing your profile."))
                .setPositiveButton(AppUtils.translate("Continue"), (d, which) -> {
                    if (Application_Schoox.getInstance().getUser() != null)
                        Application_Schoox.getInstance().getUser().setCustomIntroVideoState(false);
                    // A dialog rebuilt by the system has no listener; it only closes.
                    if (listener != null) listener.onMessagesClicked();
                })
                .create();
    }
}
