package core.schoox.announcements;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;

import announcements.Announcement;
import announcements.AnnouncementFile;
import announcements.DashboardViewModel;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;
import core.schoox.utils.SchooxActivity;

/**
 * Reads one announcement ("announcement", opened from the tab "tab"): sender, date, the whole
 * message, its files to download when it has any, and its recipients when the user may see them.
 */
public class Activity_Announcement extends SchooxActivity implements DownloadAdapter.DownloadListener {

    private Announcement announcement;
    private int tab;
    private DashboardViewModel viewModel;
    private DownloadAdapter filesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_announcement);

        Bundle extras = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        announcement = (Announcement) extras.getSerializable("announcement");
        tab = extras.getInt("tab");

        setActivityTitle(AppUtils.translate("Announcement"));
        setupToolbar();

        ((TextView) findViewById(ViewIds.senderName)).setText(announcement.getSenderName());
        ((TextView) findViewById(ViewIds.dateText)).setText(DateTimeUtils.formatDefaultDate(new Date(announcement.getDate() * 1000L)));
        AppUtils.setHtmlText((TextView) findViewById(ViewIds.messageText), announcement.getMessage());

        RecyclerView filesList = findViewById(ViewIds.attachmentsList);
        filesList.setLayoutManager(new LinearLayoutManager(this));
        filesAdapter = new DownloadAdapter(this);
        filesAdapter.setItems(new ArrayList());
        filesList.setAdapter(filesAdapter);

        Button recipientsButton = findViewById(ViewIds.fab);
        recipientsButton.setText(AppUtils.translate("Recipients"));
        recipientsButton.setVisibility(announcement.canRecipients() ? View.VISIBLE : View.GONE);
        recipientsButton.setOnClickListener(v -> {
            Intent intent = new Intent(this, Activity_Recipients.class);
            intent.putExtra("announcement", announcement);
            intent.putExtra("tab", tab);
            startActivity(intent);
        });

        viewModel = new ViewModelProvider(this).get(DashboardViewModel.class);
        if (announcement.canAttachments()) {
            viewModel.getFiles().observe(this, response -> {
                if (response == null) {
                    AppUtils.showErrorMessage(this);
                    return;
                }
                filesAdapter.setItems(AnnouncementFile.parseList(response));
                filesAdapter.notifyDataSetChanged();
            });
            viewModel.loadFiles(tab, announcement.getId());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("announcement", announcement);
        outState.putInt("tab", tab);
    }

    @Override
    public void onDownloadClick(AnnouncementFile file) {
        AppUtils.downloadFile(this, file.getFile(), file.getName(), null, true);
    }
}
