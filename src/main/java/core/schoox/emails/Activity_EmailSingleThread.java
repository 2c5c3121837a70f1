/*
 * Opens a message thread from an email link. The message id and academy come from a URI or a
 * Bundle, and onRetry only checks the academy before openTarget starts Activity_SingleThread with
 * the thread marked unread. onSaveInstanceState writes the keys readArguments reads.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import core.schoox.inbox.Activity_SingleThread;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

public class Activity_EmailSingleThread extends Activity_EmailBase {

    private int messageId;
    private long acadId;

    @Override
    protected Bundle buildArguments(){
        Bundle b = super.buildArguments();
        b.putBoolean("read", false);
        b.putInt("messageId", messageId);
        b.putLong("acadId", acadId);
        // Assumes the base arguments carry a non-null "from"; the flag is true only for "email".
        b.putBoolean("fromEmail", b.getString("from").contentEquals("email"));

        return b;
    }

    @Override
    protected void stashArguments(Bundle args){
        AppUtils.storeThreadArguments(args);
    }

    @Override
    protected void onRetry(){
        if(checkAcademy(acadId))
            openTarget();
    }

    @Override
    protected void openTarget(){
        super.openTarget();

        Intent i = new Intent(this, Activity_SingleThread.class);
        Bundle b = new Bundle();
        b.putInt("messageId", messageId);
        b.putBoolean("read", false);
        i.putExtras(b);

        // On a retry the thread screen starts as a fresh task that clears the existing back stack.
        if(super.buildArguments().getBoolean("retry"))
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(i);
        finish();
    }

    @Override
    protected void readArguments(Bundle b){
        super.readArguments(b);
        messageId = b.getInt("messageId");
        acadId = b.getLong("acadId", -1);

        // Without an academy argument, the current user's academy is used.
        if(acadId == -1)
            acadId = ((Application_Schoox)getApplicationContext()).getCurrentUser().getAcademyId();

    }

    @Override
    protected void readUriArguments(Uri uri){
        super.readUriArguments(uri);
        messageId = Integer.parseInt(uri.getQueryParameter("id"));

        // A missing or non-numeric acadId becomes -1 here; the current-user fallback applies only
        // in readArguments.
        try {
            acadId = Long.parseLong(uri.getQueryParameter("acadId"));
        } catch (Exception e) {
            acadId = -1;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle b){
        super.onSaveInstanceState(b);
        b.putInt("messageId", messageId);
        b.putLong("acadId", acadId);
    }
}
