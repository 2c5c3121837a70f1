/*
 * Forwards a code and a URL from the arguments to Activity_WebAuth and finishes. onRetry opens the
 * target directly, and onSaveInstanceState writes the same two keys that readArguments reads.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import core.schoox.login.mfa.Activity_WebAuth;

public class Activity_EmailWebAuth extends Activity_EmailBase{

    private String code;
    private String url;

    @Override
    protected Bundle buildArguments(){
        Bundle b = super.buildArguments();
        b.putString("code", code);
        b.putString("url", url);
        return b;
    }

    @Override
    protected void onRetry(){
        openTarget();
    }

    @Override
    protected void openTarget(){
        super.openTarget();

        Intent i = new Intent(this, Activity_WebAuth.class);
        i.putExtra("code", code);
        i.putExtra("url", url);

        startActivity(i);
        finish();
    }

    @Override
    protected void readArguments(Bundle b){
        super.readArguments(b);
        code = b.getString("code");
        url = b.getString("url");
    }

    /**
     * Adds nothing to the base reading, so a URI alone never sets code or url.
     */
    @Override
    protected void readUriArguments(Uri uri){
        super.readUriArguments(uri);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("code", code);
        outState.putString("url", url);
    }
}
