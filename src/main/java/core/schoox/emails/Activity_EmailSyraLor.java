/*
 * Carries the academy, card id and training type through arguments, a link query and saved state.
 * Once the academy check passes, it starts the training card with the card id and type.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import core.schoox.job_training_new.job_training_card.Activity_SyraLor;

/**
 * Opens an on-the-job training card (extras acadId, jid, jtType; the same names in a link) after
 * the academy check.
 */
public class Activity_EmailSyraLor extends Activity_EmailBase {
    private int acadId;
    private int jid;
    private int jtType;

    @Override
    protected Bundle buildArguments() {
        Bundle args = super.buildArguments();
        args.putInt("acadId", acadId);
        args.putInt("jid", jid);
        args.putInt("jtType", jtType);
        return args;
    }

    @Override
    protected void onRetry() {
        if (!checkAcademy(acadId))
            return;
        openTarget();
    }

    @Override
    protected void openTarget() {
        super.openTarget();
        Intent intent = new Intent(this, Activity_SyraLor.class);
        Bundle extras = new Bundle();
        // The card gets the ids as longs under its own keys, id and jt_type, not the names used
        // here.
        extras.putLong("id", jid);
        extras.putLong("jt_type", jtType);
        intent.putExtras(extras);
        // Only a retried open clears the task; otherwise the card opens over the current one.
        if (super.buildArguments().getBoolean("retry"))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void readArguments(Bundle args) {
        super.readArguments(args);
        acadId = args.getInt("acadId");
        jid = args.getInt("jid");
        jtType = args.getInt("jtType");
    }

    @Override
    protected void readUriArguments(Uri uri) {
        super.readUriArguments(uri);
        // Integer.parseInt throws on a missing parameter, so one absent value makes the academy
        // unknown. For example, acadId=5 with no jid first sets acadId to 5; then jid throws and
        // acadId becomes -1, while jid and jtType keep their earlier values.
        try {
            acadId = Integer.parseInt(uri.getQueryParameter("acadId"));
            jid = Integer.parseInt(uri.getQueryParameter("jid"));
            jtType = Integer.parseInt(uri.getQueryParameter("jtType"));
        } catch (Exception ex) {
            // -1 marks an unknown academy for checkAcademy.
            acadId = -1;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle saved) {
        super.onSaveInstanceState(saved);
        saved.putInt("acadId", acadId);
        saved.putInt("jid", jid);
        saved.putInt("jtType", jtType);
    }
}
