package core.schoox.skillsUserPerformance;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.MarkerImage;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.FSize;
import com.squareup.picasso.Picasso;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.HttpClient;
import core.schoox.utils.SchooxActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import reports.LabelAxisRenderer;
import reports.ListItemBase;
import reports.PerformanceTimeline;

public class Activity_UserPerformanceStats extends SchooxActivity
{
	private ProgressBar			progressBar;
	private TextView			nameText;
	private ImageView			photo;

	private Member				member;
	private ListItemBase			performanceInfo;
	private PerformanceTimeline	timeline;
	private String mode;

	private RelativeLayout tooltipLayout;
	private TextView lastValueText;
	private TextView highlightValue;
	private TextView percentText;
	private TextView timelineTitle;
	private TextView scoreText;
	private LineChart chart;
	private TextView rankingLabel;
	private TextView dateLabel;
	private TimelineLoadTask loadTask;

	private class TimelineLoadTask extends AsyncTask
	{
		private final int academyId;
		private final long userId;
		private final int jobId;
		private final int skillId;
		private final String endpoint;

		TimelineLoadTask(int academyId, long userId, ListItemBase pi)
		{
			this.academyId = academyId;
			this.userId = userId;
			if(pi.isJob)
			{
				this.jobId = pi.id;
				this.skillId = 0;
				this.endpoint = "getUserJobTimeline";
			}
			else
			{
				this.jobId = 0;
				this.skillId = pi.id;
				this.endpoint = "getUserSkillTimeline";
			}
		}

		protected String requestTimeline(String... params)
		{
			String url = AppUtils.baseUrl + "/talentManagement/ajax/reports.php?action=" + this.endpoint + "&acadId=" + this.academyId + "&userId=" + this.userId + "&jobId=" + jobId + "&skillId=" + skillId;
			String result = HttpClient.INSTANCE.doGetRequest(url, true);
			AppUtils.logResponse(result);
			return result;
		}

		protected void onTimelineLoaded(String result) {
			super.onPostExecute(result);
			try
			{
				PerformanceTimeline userPerformanceTimeline = PerformanceTimeline.fromJson(new JSONObject(result));
				showTimeline(userPerformanceTimeline);
			}
			catch (JSONException e)
			{
				AppUtils.showError(Activity_UserPerformanceStats.this);
			}
			progressBar.setVisibility(View.GONE);
		}

		@Override
		protected Object doInBackground(Object[] params)
		{
			return requestTimeline(java.util.Arrays.copyOf(params, params.length, String[].class));
		}

		@Override
		protected void onPostExecute(Object result)
		{
			onTimelineLoaded((String) result);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	private void loadTimeline()
	{
		Application_Schoox app = (Application_Schoox) getApplicationContext();
		loadTask = new TimelineLoadTask(app.getCurrentUser().getAcademyId(), member.id, performanceInfo);
		loadTask.execute(new String[0]);
	}

	private void initViews()
	{
		progressBar = findViewById(ViewIds.progressBar);
		nameText = findViewById(ViewIds.userName);
		photo = findViewById(ViewIds.userPhoto);
		timelineTitle = findViewById(ViewIds.timelineTitle);
		percentText = findViewById(ViewIds.performanceScore);
		scoreText = findViewById(ViewIds.performanceTitle);
		chart = findViewById(ViewIds.lineChart);
		dateLabel = findViewById(ViewIds.dateLabel);
		dateLabel.setText(AppUtils.translate("Date"));
		lastValueText = findViewById(ViewIds.dateValue);
		rankingLabel = findViewById(ViewIds.rankingLabel);
		rankingLabel.setText(AppUtils.translate("Ranking"));
		highlightValue = findViewById(ViewIds.rankingValue);
		tooltipLayout = findViewById(ViewIds.tooltipLayout);
	}

	private void bindPerformanceInfo(ListItemBase pi)
	{
		timelineTitle.setText(AppUtils.translate("Performance Timeline"));
		final Locale locale = getResources().getConfiguration().locale;
		scoreText.setText(pi.name);
		if (pi.isPercentage)
		{
			percentText.setText(pi.score + "%");
		}
		else
		{
			percentText.setText(String.valueOf(pi.score));
		}

		final Description chartDescription = new Description();
		chartDescription.setText("");

		chart.setXAxisRenderer(new LabelAxisRenderer(chart.getViewPortHandler(), chart.getXAxis(), chart.getTransformer(YAxis.AxisDependency.LEFT)));

		//init chart settings
		chart.setDescription(chartDescription);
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
		chart.getAxisLeft().setAxisMinimum(0F);
		chart.getAxisLeft().setAxisMaximum(100);
		chart.getAxisLeft().setLabelCount(6, true);

		//y axis formatter
		chart.getAxisLeft().setValueFormatter(new IAxisValueFormatter()
		{
			@Override
			public String getFormattedValue(float value, AxisBase axis)
			{
				String formatted = "";
				if(value != 0)
					formatted = String.format(locale, "%.0f", value)+"%";
				return formatted;
			}
		});

		//x axis settings
		XAxis xAxis = chart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setLabelRotationAngle(-35);
		xAxis.setTextSize(10f);
		xAxis.setLabelCount(6);
		xAxis.setAxisMinimum(-1f);

		if(timeline != null && timeline.categories != null && !timeline.categories.isEmpty())
		{
			//x axis formatter
			chart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
				@Override
				public String getFormattedValue(float value, AxisBase axis)
				{
					String formatted = "";
					if(value != -1 && value != chart.getLineData().getEntryCount())
					{
						formatted = (String) timeline.categories.get((int) value);
						formatted = formatted.replaceFirst(" ", "\n");

						if (value == chart.getLineData().getEntryCount() - 1)
							formatted = formatted + "\u0003";
					}
					return formatted;
				}
			});
		}

		//marker settings
		MarkerImage mv = new MarkerImage(this, DrawableRes.chartMarker);
		mv.setSize(new FSize(40, 40));
		mv.setOffset(-20, -20);
		chart.setMarker(mv);
		chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener()
		{
			@Override
			public void onValueSelected(Entry e, Highlight h)
			{
				tooltipLayout.setVisibility(View.VISIBLE);

				//show tooltip
				if(!timeline.categories.isEmpty())
					lastValueText.setText((CharSequence) timeline.categories.get((int) e.getX()));

				highlightValue.setText(String.format(locale, "%.2f", e.getY())+"%");
			}

			@Override
			public void onNothingSelected()
			{

			}
		});
	}

	private void bindMember(Member m)
	{
		nameText.setText(m.name);
		Picasso.get().load(m.photoUrl).placeholder(DrawableRes.avatarPlaceholder).error(DrawableRes.avatarPlaceholder).into(photo);
	}

	private LineData buildChartData(PerformanceTimeline timeline)
	{
		List dataSets = new ArrayList<>();

		List<Entry> values = new ArrayList<>();
		for (int i = 0; i < timeline.values.size(); i++)
		{
			Entry e = new Entry(i, Float.parseFloat(String.valueOf(timeline.values.get(i))));
			values.add(e);
		}

		LineDataSet set = new LineDataSet(values, "");
		set.setColor(ContextCompat.getColor(this, ColorRes.chartLine));
		set.setDrawValues(false);
		set.setDrawCircles(true);
		set.setCircleColor(ContextCompat.getColor(this, ColorRes.chartLine));
		set.setDrawCircleHole(false);
		set.setCircleRadius(4f);
		set.setLineWidth(3f);
		set.setHighLightColor(android.R.color.transparent);

		dataSets.add(set);

		return new LineData(dataSets);
	}

	private void showTimeline(PerformanceTimeline userPerformanceTimeline)
	{
		this.timeline = userPerformanceTimeline;
		bindPerformanceInfo(performanceInfo);
		LineData data = buildChartData(userPerformanceTimeline);
		chart.setData(data);
		chart.notifyDataSetChanged();
		chart.invalidate();

		chart.getXAxis().setAxisMaximum(data.getEntryCount());
		chart.setVisibleXRangeMaximum(6);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds2.activityUserPerformanceStats);
		initViews();

		member = (Member) getIntent().getExtras().getSerializable("academyMember");
		timeline = (PerformanceTimeline) getIntent().getExtras().getSerializable("userPerformanceTimeline");
		performanceInfo = (ListItemBase) getIntent().getExtras().getSerializable("performanceInfo");
		mode = getIntent().getExtras().getString("mode");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				getOnBackPressedDispatcher().onBackPressed();
				return true;
			default:
				return false;
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle inState)
	{
		super.onRestoreInstanceState(inState);
		member = (Member) inState.getSerializable("academyMember");
		timeline = (PerformanceTimeline) inState.getSerializable("userPerformanceTimeline");
		performanceInfo = (ListItemBase) inState.getSerializable("performanceInfo");
		mode = inState.getString("mode");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		setScreenTitle(AppUtils.translate("Team Member's Performance"));
		bindMember(member);
		bindPerformanceInfo(performanceInfo);
		if (timeline == null)
			loadTimeline();
		else
			showTimeline(timeline);
	}

	@Override
	protected void onPause()
	{
		if (loadTask != null)
		{
			loadTask.cancel(true);
			loadTask = null;
		}
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putSerializable("academyMember", member);
		outState.putSerializable("userPerformanceTimeline", timeline);
		outState.putSerializable("performanceInfo", performanceInfo);
		outState.putString("mode", mode);
		super.onSaveInstanceState(outState);
	}

	public static class Member implements Serializable {
		public final long id;
		public final String name;
		public final String photoUrl;

		public Member(long id, String name, String photoUrl)
		{
			this.id = id;
			this.name = name;
			this.photoUrl = photoUrl;
		}
	}
}
