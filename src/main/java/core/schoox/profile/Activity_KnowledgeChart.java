/*
 * Draws one knowledge profile as a pie or radar chart, with a tappable legend list beneath it.
 * onCreate reads the EntryGroup from saved state or the launching intent and binds the views. It
 * then calls setupList, which sets the header texts and creates the legend adapter, and only after
 * that updateChart, which picks the chart from the group's title key; the order matters because
 * both chart builders fill legendAdapter. Legend rows and chart values share the
 * ChartColors.COLORS palette by entry position. A legend tap comes back through onLabelClick and
 * highlights the matching slice or radar point.
 */
package core.schoox.profile;

import app.profile.ChartMarkerView;
import app.profile.EntryGroup;
import app.profile.LegendItem;
import app.profile.SkillEntry;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.data.RadarEntry;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ChartColors;
import core.schoox.utils.SchooxActivity;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class Activity_KnowledgeChart extends SchooxActivity implements LabelAdapter.LabelClickListener {
	/**
	 * Key used both for the launching intent's extras and for the saved instance state, so either
	 * Bundle can be passed to loadProfile.
	 */
	static public String PROFILE_KEY = "knowledgeProfile";

	private TextView titleView;
	private TextView subtitleView;
	private RadarChart radarChart;
	private PieChart pieChart;
	private RecyclerView legendList;
	private LabelAdapter legendAdapter;

	/**
	 * The profile being shown: its title key selects the chart and header texts, and its entries
	 * feed both the chart and the legend rows.
	 */
	private EntryGroup profileData;

	/**
	 * Builds one legend row per entry with a non-zero rating. Skipped entries still use up a
	 * color, so each row's color matches its entry's slice. A rating of 12.345 is shown as
	 * "12.35%".
	 */
	static public List buildPieLegend(EntryGroup profileData) {
		List legendItems = new ArrayList();
		int colorIndex = 0;
		int[] colors = ChartColors.COLORS;
		List entries = profileData.getEntries();
		DecimalFormat decimalFormat = new DecimalFormat("#.##");
		for (SkillEntry entry : (List<SkillEntry>) entries) {
			// Only an exact zero is skipped; a small positive rating such as 0.004 still gets a
			// row, shown as "0%".
			if (entry.getRating() == 0) {
				colorIndex++;
				continue;
			}
			// colorIndex follows the entry's position in the list, so the palette needs at least
			// as many colors as there are entries, as in buildPieData.
			LegendItem item = new LegendItem(colors[colorIndex], entry.getName(), decimalFormat.format(entry.getRating()) + "%");
			legendItems.add(item);
			colorIndex++;
		}
		return legendItems;
	}

	/**
	 * Unlike the legend, this keeps zero-rated entries and colors entry i with colors[i]. Legend
	 * colors therefore still match slice colors when some ratings are zero. More entries
	 * than ChartColors.COLORS holds throws ArrayIndexOutOfBoundsException.
	 */
	private PieData buildPieData(List entries) {
		ArrayList pieEntries = new ArrayList();

		ArrayList sliceColors = new ArrayList();
		int[] colors = ChartColors.COLORS;

		for (int i = 0; i < entries.size(); i++) {
			SkillEntry entry = (SkillEntry) entries.get(i);
			PieEntry valuePie = new PieEntry((float) entry.getRating(), entry.getName());
			pieEntries.add(valuePie);

			sliceColors.add(Integer.valueOf(colors[i]));
		}

		PieDataSet dataSet = new PieDataSet(pieEntries, "");
		dataSet.setColors(sliceColors);
		dataSet.setDrawValues(false);
		dataSet.setSliceSpace(0f);
		dataSet.setSelectionShift(10f);

		PieData pieData = new PieData(dataSet);
		pieData.setDrawValues(false);
		return pieData;
	}

	/**
	 * Unlike the pie legend, every entry gets a row, zero-valued ones included, so row i is entry
	 * i and onLabelClick can pass the row index straight to the radar chart. Each row's text is
	 * the entry's years value followed by " Points". Entry i takes colors[i], so the palette needs
	 * at least as many colors as there are entries.
	 */
	static public List buildRadarLegend(EntryGroup profileData) {
		List legendItems = new ArrayList();
		int colorIndex = 0;
		int[] colors = ChartColors.COLORS;
		List entries = profileData.getEntries();
		for (SkillEntry entry : (List<SkillEntry>) entries) {
			LegendItem item = new LegendItem(colors[colorIndex], entry.getName(), entry.getYears() + " Points");
			legendItems.add(item);
			colorIndex++;
		}
		return legendItems;
	}

	/**
	 * Each entry becomes one radar point valued by its years, in list order, with the SkillEntry
	 * attached as the point's data. Position i on the web is labelled by the X axis formatter in
	 * showRadarChart with entries.get(i).getName(), so both must see the same list in the same
	 * order.
	 */
	private RadarData buildRadarData(List entries) {

		ArrayList radarEntries = new ArrayList();
		for (int i = 0; i < entries.size(); i++) {
			SkillEntry entry = (SkillEntry) entries.get(i);
			radarEntries.add(new RadarEntry(entry.getYears(), entry));
		}

		// One color serves the line, the fill and the highlight circle, so the radar shape is
		// drawn in a single color, unlike the per-entry pie slices.
		int lineColor = Color.rgb(103, 110, 129);

		RadarDataSet dataSet = new RadarDataSet(radarEntries, "");
		dataSet.setColor(lineColor);
		dataSet.setFillColor(lineColor);
		dataSet.setDrawFilled(true);
		// Alpha runs from 0 to 255, so 180 gives a fill about 70% opaque.
		dataSet.setFillAlpha(180);
		dataSet.setLineWidth(2f);
		dataSet.setDrawHighlightCircleEnabled(true);
		dataSet.setHighlightCircleFillColor(lineColor);
		dataSet.setDrawHighlightIndicators(false);

		ArrayList dataSets = new ArrayList();
		dataSets.add(dataSet);

		RadarData radarData = new RadarData(dataSets);
		radarData.setValueTextSize(8f);
		radarData.setDrawValues(false);
		radarData.setValueTextColor(Color.BLACK);

		return radarData;
	}

	/**
	 * Both charts are hidden first so that only the one picked below is visible. A title that
	 * matches no case leaves both hidden and the legend empty, and a null title makes the string
	 * switch throw NullPointerException.
	 */
	private void updateChart() {
		pieChart.setVisibility(View.GONE);
		radarChart.setVisibility(View.GONE);
		String title = profileData.getTitle();
		switch (title) {
		case "socialGraph":
			// socialGraph and learningFocus get a pie with a hole whose center shows the tapped
			// slice's value.
			showPieChart(profileData.getEntries(), false);
			break;
		case "learningFocus":
			showPieChart(profileData.getEntries(), false);
			break;
		case "courseStructure":
			// courseStructure passes true, which gives a solid pie with no hole, no center text
			// and no selection listener.
			showPieChart(profileData.getEntries(), true);
			break;
		case "profileGraph":
			showRadarChart(profileData.getEntries());
			break;
		}
	}

	/**
	 * Applies the shared pie styling, then either the hole-and-center-text variant or the solid
	 * one, then the data and the legend. The legend is built from profileData rather than from
	 * entries; the two match because every caller passes profileData.getEntries().
	 */
	private void showPieChart(List entries, boolean hasLabels) {
		pieChart.setVisibility(View.VISIBLE);
		pieChart.setBackgroundColor(Color.TRANSPARENT);
		pieChart.setRotationEnabled(false);
		pieChart.getLegend().setEnabled(false);
		pieChart.setHighlightPerTapEnabled(true);
		pieChart.getDescription().setEnabled(false);
		pieChart.animateY(800, Easing.EasingOption.EaseInOutQuad);
		pieChart.setDrawSliceText(false);
		// Alpha 0 hides the translucent ring drawn around the hole.
		pieChart.setTransparentCircleAlpha(0);
		pieChart.setCenterTextSize(18);

		if (!hasLabels) {
			pieChart.setDrawHoleEnabled(true);
			pieChart.setDrawCenterText(true);

			// show the selected slice's value in the center, in the slice's color
			pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
				@Override
				public void onValueSelected(Entry e, Highlight h) {
					NumberFormat decimalFormat = new DecimalFormat("#.##");
					// e.getY() is the slice's raw rating. It is formatted to at most two decimals
					// with a "%" appended, as in the legend.
					pieChart.setCenterText(decimalFormat.format(e.getY()) + "%");
					// The slice's index in the single data set is also its index in the color list
					// built by buildPieData, so the center text takes the slice's own color. The
					// third entry, for example, gives idx 2 and colors[2].
					int idx = pieChart.getData().getDataSet().getEntryIndex((PieEntry) e);

					pieChart.setCenterTextColor(pieChart.getData().getDataSet().getColor(idx));
				}

				@Override
				public void onNothingSelected() {

				}
			});
		} else {
			pieChart.setDrawHoleEnabled(false);
			pieChart.setDrawCenterText(false);
		}

		// invalidate redraws the chart with the new data.
		pieChart.setData(buildPieData(entries));
		pieChart.invalidate();

		legendAdapter.setItems(buildPieLegend(profileData));
		legendAdapter.notifyDataSetChanged();
	}

	/**
	 * entries is final because the X axis formatter below reads it whenever the chart draws its
	 * labels.
	 */
	private void showRadarChart(final List entries) {
		radarChart.setVisibility(View.VISIBLE);
		radarChart.setBackgroundColor(Color.TRANSPARENT);
		radarChart.setRotationEnabled(false);
		radarChart.getDescription().setEnabled(false);
		// The marker view is attached to this chart and appears at a tapped point.
		MarkerView mv = new ChartMarkerView(this, LayoutIds2.chartMarker);
		mv.setChartView(radarChart);
		radarChart.setMarker(mv);

		radarChart.setWebLineWidth(1f);
		radarChart.setWebColor(Color.LTGRAY);
		radarChart.setWebLineWidthInner(1f);
		radarChart.setWebColorInner(Color.LTGRAY);
		radarChart.setWebAlpha(100);

		radarChart.getLegend().setEnabled(false);
		radarChart.setHighlightPerTapEnabled(true);
		radarChart.animateXY(800, 800, Easing.EasingOption.EaseInOutQuad, Easing.EasingOption.EaseInOutQuad);

		XAxis xAxis = radarChart.getXAxis();
		xAxis.setValueFormatter(new IAxisValueFormatter() {
			@Override
			public String getFormattedValue(float value, AxisBase axis) {
				// The axis value is the point's position on the web, truncated to an int and used
				// as an index into entries, so position 2 shows the name of the third entry.
				return ((SkillEntry) entries.get((int) value)).getName();
			}
		});
		xAxis.setTextColor(Color.BLACK);

		YAxis yAxis = radarChart.getYAxis();
		yAxis.setValueFormatter(new IAxisValueFormatter() {
			@Override
			public String getFormattedValue(float value, AxisBase axis) {
				// The cast truncates toward zero, so 4.7 becomes "4"; the labels themselves are
				// switched off just below.
				return String.valueOf((int) value);
			}
		});

		yAxis.setDrawLabels(false);

		radarChart.setData(buildRadarData(entries));
		radarChart.invalidate();

		legendAdapter.setItems(buildRadarLegend(profileData));
		legendAdapter.notifyDataSetChanged();
	}

	/**
	 * Maps the profile's title key to the header texts. Only learningFocus sets a subtitle, so the
	 * other keys clear it with an empty string. It also creates legendAdapter, which showPieChart
	 * and showRadarChart fill, so it has to run before updateChart.
	 */
	private void setupList() {
		String title = "";
		String subtitle = "";
		switch (profileData.getTitle()) {
		case "socialGraph":
			title = AppUtils.localize("Social Graph");
			break;
		case "learningFocus":
			title = AppUtils.localize("Learning Focus");
			subtitle = AppUtils.localize("How well you have focused on subject areas");
			break;
		case "courseStructure":
			title = "Course subjects and structure";
			break;
		case "profileGraph":
			title = AppUtils.localize("Profile Graph");
			break;
		}

		titleView.setText(title);
		subtitleView.setText(subtitle);

		// The activity listens for row taps, which arrive in onLabelClick.
		legendAdapter = new LabelAdapter();
		legendAdapter.setListener(this);

		// setup list
		legendList.setAdapter(legendAdapter);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		legendList.setLayoutManager(layoutManager);

		// item border
		Context context = getApplicationContext();
		DividerItemDecoration itemDecorator = new DividerItemDecoration(context, layoutManager.getOrientation());
		Drawable tmp = ContextCompat.getDrawable(context, DrawableRes.listDivider);
		DrawableCompat.setTint(tmp, ContextCompat.getColor(context, ColorRes.dividerColor));
		itemDecorator.setDrawable(tmp);
		legendList.addItemDecoration(itemDecorator);

	}

	/**
	 * Expects the Bundle to hold a serialized EntryGroup under PROFILE_KEY. Without it profileData
	 * stays null and setupList fails on the title switch; a null Bundle throws here.
	 */
	private void loadProfile(Bundle savedInstance) {
		profileData = (EntryGroup) savedInstance.getSerializable(PROFILE_KEY);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds2.activityKnowledgeChart);

		// A fresh launch reads the intent extras; after recreation the saved state holds the
		// profile written by onSaveInstanceState.
		loadProfile(savedInstanceState == null ? getIntent().getExtras() : savedInstanceState);
		// setup charts
		titleView = findViewById(ViewIds.titleText);
		subtitleView = findViewById(ViewIds.subtitleText);
		radarChart = findViewById(ViewIds.radarChart);
		pieChart = findViewById(ViewIds.pieChart);
		legendList = findViewById(ViewIds.legendList);

		setToolbarTitle(AppUtils.localize("Knowledge Profile"));
		setupList();
		updateChart();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the profile lets a recreated activity rebuild the same chart without the intent.
		outState.putSerializable(PROFILE_KEY, profileData);
	}

	// maps a pie legend row to its entry index, since the legend skips zero-rated entries
	private int pieEntryIndex(int legendIndex) {
		List entries = profileData.getEntries();
		int shown = 0;
		// For ratings [5, 0, 3], legend row 0 maps to entry 0, and row 1 skips the zero-rated
		// entry and maps to entry 2.
		for (int i = 0; i < entries.size(); i++) {
			if (((SkillEntry) entries.get(i)).getRating() == 0) {
				continue;
			}
			if (shown == legendIndex) {
				return i;
			}
			shown++;
		}
		// A row index past the last shown entry is returned unchanged.
		return legendIndex;
	}

	// highlight the chart value that belongs to the clicked legend item
	@Override
	public void onLabelClick(int index) {
		// Each chart holds one data set, hence data set index 0. Pie rows must be mapped past
		// zero-rated entries, while radar rows already match entry positions one to one.
		String title = profileData.getTitle();
		switch (title) {
		case "socialGraph":
		case "learningFocus":
		case "courseStructure":
			pieChart.highlightValue(pieEntryIndex(index), 0);
			break;
		case "profileGraph":
			radarChart.highlightValue(index, 0);
			break;
		}
	}
}
