package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opens the invitation to join an academy (Activity_JoinAcademy) from a push or e-mail link: the
 * academy (acadId) and the invitation's linker. The academy is not checked against the current
 * one, since the user is not in it yet.
 */
public class Activity_EmailJoinAcademy extends Activity_EmailBase {
    private String academyId;
    private String linker;

    @Override
    protected Bundle buildArguments() {
        Bundle arguments = super.buildArguments();
        arguments.putString("acadId", academyId);
        arguments.putString("linker", linker);
        return arguments;
    }

    @Override
    protected void onRetry() {
        openTarget();
    }

    @Override
    protected void openTarget() {
        super.openTarget();

        Intent intent = new Intent(this, Activity_JoinAcademy.class);
        Bundle bundle = new Bundle();
        bundle.putString("acad_id", academyId);
        bundle.putString("linker", linker);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    @Override
    protected void readArguments(Bundle arguments) {
        super.readArguments(arguments);
        academyId = arguments.getString("acadId");
        linker = arguments.getString("linker");
    }

    @Override
    protected void readUriArguments(Uri data) {
        super.readUriArguments(data);
        academyId = data.getQueryParameter("acadId");
        linker = data.getQueryParameter("linker");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("acadId", academyId);
        outState.putString("linker", linker);
    }
}
