package core.schoox.skillsManualAssessment.metricsAssessments;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import app.charts.LabelAxisRenderer;

import app.performance.Assessment;
import app.performance.DeleteAssessmentTask;
import app.performance.GroupMode;
import app.performance.PerformanceReport;
import app.performance.SkillPerformanceTask;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import o5.j_2;

import org.json.JSONObject;

import p5.l_2;
import p5.m_2;

import w5.b_2;

public class Activity_MetricsAssessmentsDetails extends SchooxActivity implements AssessmentsAdapter.DeleteListener {

    private long metricId;
    private String metricName;
    private String filterType;
    private String filterTab;

    private RelativeLayout loadingContainer;
    private RelativeLayout emptyStateLayout;

    private LinearLayout chartContainer;
    private LineChart chart;
    private LinearLayout selectedInfoLayout;
    private TextView selectedDateText, selectedValueText;

    private RecyclerView assessmentsList;
    private AssessmentsAdapter adapter;

    private boolean adapterInitialized;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activityMetricsAssessmentsDetails);

        Bundle extras = getIntent().getExtras();

        if (savedInstanceState != null) {
            metricName = savedInstanceState.getString("metricName", "");
            metricId = savedInstanceState.getLong("metricId", 0);
            filterType = savedInstanceState.getString("filterType", "");
            filterTab = savedInstanceState.getString("filterTab", "");
        } else if (extras != null) {
            metricName = extras.getString("metricName", "");
            metricId = extras.getLong("metricId", 0);
            filterType = extras.getString("filterType", "");
            filterTab = extras.getString("filterTab", "");
        }

        setActivityTitle(AppUtils.translate(metricName));

        bindViews();
        loadAssessments();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("metricName", metricName);
        outState.putLong("metricId", metricId);
        outState.putString("filterType", filterType);
        outState.putString("filterTab", filterTab);
    }

    private void bindViews() {
        loadingContainer = findViewById(ViewIds.loading);
        emptyStateLayout = findViewById(ViewIds.emptyLayout);
        TextView emptyStateText = findViewById(ViewIds.emptyText);
        emptyStateText.setText(AppUtils.translate("No assessments to show"));

        chartContainer = findViewById(ViewIds.chartLayout);
        TextView tvChartTitle = findViewById(ViewIds.chartTitle);
        tvChartTitle.setText(AppUtils.translate("Chart"));
        chart = findViewById(ViewIds.lineChart);
        selectedInfoLayout = findViewById(ViewIds.selectedInfoLayout);
        TextView dateLabel = findViewById(ViewIds.dateLabel);
        dateLabel.setText(AppUtils.translate("Date"));
        selectedDateText = findViewById(ViewIds.dateValue);
        TextView rankingLabel = findViewById(ViewIds.rankingLabel);
        rankingLabel.setText(AppUtils.translate("Ranking"));
        selectedValueText = findViewById(ViewIds.rankingValue);

        TextView tvAssessmentsTitle = findViewById(ViewIds.assessmentsTitle);
        tvAssessmentsTitle.setText(AppUtils.translate("Assessments"));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        assessmentsList = findViewById(ViewIds.recyclerView);
        assessmentsList.setLayoutManager(linearLayoutManager);
    }

    private void loadAssessments() {
        GroupMode mode = GroupMode.findBy(filterType);

        SkillPerformanceTask skillPerformanceTask =
                new SkillPerformanceTask(Application_Schoox.getInstance().getUser().getId(), filterType, filterTab, metricId, new ApiService.ApiTaskListener() {
                    @Override
                    public void onError(String error) {
                        AppUtils.showError(Activity_MetricsAssessmentsDetails.this);
                    }

                    @Override
                    public void onStart() {
                        loadingContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFinish() {
                        loadingContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        PerformanceReport performanceReport = PerformanceReport.fromJson(result);

                        if (mode == GroupMode.DATE) {
                            chartContainer.setVisibility(View.GONE);
                        } else {
                            chartContainer.setVisibility(View.VISIBLE);
                            setupChart(performanceReport);
                        }

                        showAssessmentList(performanceReport);

                    }
                });

        skillPerformanceTask.execute();

    }

    private void showAssessmentList(PerformanceReport performanceReport) {
        if (performanceReport.getAssessments().isEmpty()) {
            assessmentsList.setVisibility(View.GONE);
            emptyStateLayout.setVisibility(View.VISIBLE);
        } else {
            assessmentsList.setVisibility(View.VISIBLE);
            emptyStateLayout.setVisibility(View.GONE);

            if (!adapterInitialized) {
                adapter = new AssessmentsAdapter(this);
                assessmentsList.setAdapter(adapter);
                adapterInitialized = true;
            }
            adapter.setItems(performanceReport.getAssessments());
        }
    }

    private void setupChart(final PerformanceReport performanceReport) {
        final Locale currentLocale = getResources().getConfiguration().locale;

        o5.c_2 description = new o5.c_2();
        description.m("");
        chart.setXAxisRenderer(new LabelAxisRenderer(chart.getViewPortHandler(), chart.getXAxis(), chart.a(j_2.a_2.LEFT)));
        chart.setDescription(description);
        chart.setDrawGridBackground(false);
        chart.setDrawBorders(false);
        chart.getLegend().g(false);

        chart.setHighlightPerTapEnabled(true);
        chart.setHighlightPerDragEnabled(true);
        chart.setPinchZoom(false);

        chart.setDoubleTapToZoomEnabled(false);
        chart.setScaleYEnabled(false);

        chart.getAxisLeft().g(true);
        chart.getAxisRight().g(false);
        chart.getAxisLeft().F(false);

        chart.getXAxis().G(false);
        chart.getAxisLeft().E(-25f);
        chart.getAxisLeft().D(100f);
        chart.getAxisLeft().J(6, true);
        chart.getAxisLeft().M(new q5.d_2() {
            @Override
            public String a(float value, o5.a_2 aAxis) {
                // the lowest grid line carries no label
                if (value == -25f)
                    return "";
                String txt = String.format(currentLocale, "%.0f", value);
                txt += "%";
                return txt;
            }
        });

        chart.getXAxis().R(o5.i_2.a_2.BOTTOM);
        chart.getXAxis().Q(-35f);
        chart.getXAxis().i(10f);
        chart.getXAxis().I(6);
        chart.getXAxis().E(-1f);
        if (performanceReport != null) {
            if (performanceReport.getCategories() != null && !performanceReport.getCategories().isEmpty()) {
                chart.getXAxis().M(new q5.d_2() {
                    @Override
                    public String a(float value, o5.a_2 aAxis) {
                        if (value == -1f || value == chart.getLineData().h())
                            return "";

                        String txt = performanceReport.getCategories().get((int) value);
                        txt = txt.replaceFirst(" ", "\n");

                        if (value == chart.getLineData().h() - 1f) {
                            txt += "\u0003";
                        }
                        return txt;
                    }
                });
            }
            o5.g_2 myMarkerView = new o5.g_2(this, DrawableRes.chartMarker);

            myMarkerView.g(new b_2(40f, 40f));

            // set offset for marker view
            myMarkerView.f(-20, -20);
            chart.setMarker(myMarkerView);
            chart.setOnChartValueSelectedListener(new u5.d_2() {
                @Override
                public void a(Entry e, r5.d_2 h) {

                    selectedInfoLayout.setVisibility(View.VISIBLE);

                    if (performanceReport.getCategories() != null && !performanceReport.getCategories().isEmpty()) {
                        selectedDateText.setText(performanceReport.getCategories().get((int) e.getX()));
                    }

                    if (e.getY() % 1 == 0f)
                        selectedValueText.setText(String.format(currentLocale, "%.0f", e.getY()) + "%");
                    else {
                        selectedValueText.setText(String.format(currentLocale, "%.2f", e.getY()) + "%");
                    }
                }


                @Override
                public void b() {

                }
            });

            // DATA TO DRAW
            List<Entry> values = new ArrayList<>();
            Entry entry;
            for (int i = 0; i < performanceReport.getValues().size(); i++) {
                entry = new Entry(i, Float.parseFloat(String.valueOf(performanceReport.getValues().get(i))));
                values.add(entry);
            }

            List dataSets = new ArrayList<>();

            m_2 lineDataSet = new m_2(values, "");
            lineDataSet.E0(ContextCompat.getColor(this, ColorRes.chartLine));
            lineDataSet.s0(false);
            lineDataSet.Z0(true);
            lineDataSet.W0(ContextCompat.getColor(this, ColorRes.chartLine));
            lineDataSet.Y0(false);
            lineDataSet.X0(4f);
            lineDataSet.U0(3f);
            lineDataSet.N0(android.R.color.transparent);

            dataSets.add(lineDataSet);

            p5.i_2 data = new l_2(dataSets);
            chart.setData(data);
            chart.y();
            chart.invalidate();

            chart.getXAxis().D(data.h());
            chart.setVisibleXRangeMaximum(6);
        }
    }

    private void updateAssessmentsVisibility(ArrayList<Assessment> assessments) {
        loadingContainer.setVisibility(View.GONE);

        if (assessments == null || assessments.isEmpty()) {
            emptyStateLayout.setVisibility(View.VISIBLE);
            assessmentsList.setVisibility(View.GONE);
        } else {
            emptyStateLayout.setVisibility(View.GONE);
            assessmentsList.setVisibility(View.VISIBLE);
            adapter.setItems(assessments);
        }
    }

    @Override
    public void deleteAssessment(final long assessmentId) {
        DeleteAssessmentTask deleteManualAssessmentTask = new DeleteAssessmentTask(
                filterTab, filterType, metricId, assessmentId,
                new ApiService.ApiTaskListener() {
                    @Override
                    public void onError(String error) {
                        AppUtils.showError(Activity_MetricsAssessmentsDetails.this);
                    }

                    @Override
                    public void onStart() {
                        loadingContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFinish() {
                        loadingContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        removeAssessment(assessmentId);
                        setResult(RESULT_OK);
                    }
                });
        deleteManualAssessmentTask.execute();
    }

    private void removeAssessment(long assessmentId) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Assessment assessment = adapter.getItem(i);
            if (assessment.getId() == assessmentId)
                adapter.removeItem(i);
        }

        updateAssessmentsVisibility(adapter.getItems());
    }

}
