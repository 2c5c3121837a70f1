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
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.FSize;

import reports.LabelAxisRenderer;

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

import org.json.JSONObject;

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

        Description description = new Description();
        description.setText("");
        chart.setXAxisRenderer(new LabelAxisRenderer(chart.getViewPortHandler(), chart.getXAxis(), chart.getTransformer(YAxis.AxisDependency.LEFT)));
        chart.setDescription(description);
        chart.setDrawGridBackground(false);
        chart.setDrawBorders(false);
        chart.getLegend().setEnabled(false);

        chart.setHighlightPerTapEnabled(true);
        chart.setHighlightPerDragEnabled(true);
        chart.setPinchZoom(false);

        chart.setDoubleTapToZoomEnabled(false);
        chart.setScaleYEnabled(false);

        chart.getAxisLeft().setEnabled(true);
        chart.getAxisRight().setEnabled(false);
        chart.getAxisLeft().setDrawGridLines(false);

        chart.getXAxis().setDrawAxisLine(false);
        chart.getAxisLeft().setAxisMinimum(-25f);
        chart.getAxisLeft().setAxisMaximum(100f);
        chart.getAxisLeft().setLabelCount(6, true);
        chart.getAxisLeft().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase aAxis) {
                // the lowest grid line carries no label
                if (value == -25f)
                    return "";
                String txt = String.format(currentLocale, "%.0f", value);
                txt += "%";
                return txt;
            }
        });

        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getXAxis().setLabelRotationAngle(-35f);
        chart.getXAxis().setTextSize(10f);
        chart.getXAxis().setLabelCount(6);
        chart.getXAxis().setAxisMinimum(-1f);
        if (performanceReport != null) {
            if (performanceReport.getCategories() != null && !performanceReport.getCategories().isEmpty()) {
                chart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, AxisBase aAxis) {
                        if (value == -1f || value == chart.getLineData().getEntryCount())
                            return "";

                        String txt = performanceReport.getCategories().get((int) value);
                        txt = txt.replaceFirst(" ", "\n");

                        if (value == chart.getLineData().getEntryCount() - 1f) {
                            txt += "\u0003";
                        }
                        return txt;
                    }
                });
            }
            com.github.mikephil.charting.components.MarkerImage myMarkerView = new com.github.mikephil.charting.components.MarkerImage(this, DrawableRes.chartMarker);

            myMarkerView.setSize(new FSize(40f, 40f));

            // set offset for marker view
            myMarkerView.setOffset(-20, -20);
            chart.setMarker(myMarkerView);
            chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, Highlight h) {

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
                public void onNothingSelected() {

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

            LineDataSet lineDataSet = new LineDataSet(values, "");
            lineDataSet.setColor(ContextCompat.getColor(this, ColorRes.chartLine));
            lineDataSet.setDrawValues(false);
            lineDataSet.setDrawCircles(true);
            lineDataSet.setCircleColor(ContextCompat.getColor(this, ColorRes.chartLine));
            lineDataSet.setDrawCircleHole(false);
            lineDataSet.setCircleRadius(4f);
            lineDataSet.setLineWidth(3f);
            lineDataSet.setHighLightColor(android.R.color.transparent);

            dataSets.add(lineDataSet);

            LineData data = new LineData(dataSets);
            chart.setData(data);
            chart.notifyDataSetChanged();
            chart.invalidate();

            chart.getXAxis().setAxisMaximum(data.getEntryCount());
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
