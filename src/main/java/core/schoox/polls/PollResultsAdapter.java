/*
 * Lists poll results with one row per question, and isOpenEnded picks one of two row kinds. Closed
 * questions get a horizontal bar chart of answer percentages plus a color key; open questions get
 * a nested list of the written answers. onCreateViewHolder builds the holder for the view type and
 * bindItem casts it back to the matching kind, so both rely on 0 for closed and 1 for open. The
 * open-answer adapters are kept in nestedAdapters so that notifyAnswerChanged can pass an option
 * removal to them. Removal requests come back through the OnOptionDeleteListener handed to each
 * nested adapter.
 */
package core.schoox.polls;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.BaseDataSet;
import com.github.mikephil.charting.data.Entry;

import core.schoox.polls.PollOptionAdapter.OnOptionDeleteListener;

import core.schoox.polls2.PollQuestion;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ChartColors;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

class PollResultsAdapter extends RecyclerView.Adapter {

    /**
     * Raw list; each element is cast to PollQuestion wherever it is read, so any other element
     * type fails with ClassCastException.
     */
    private List questions;
    /**
     * One number for the whole adapter: every row's heading shows this same value, not its own
     * position.
     */
    private int questionNumber;
    private Context context;
    private OnOptionDeleteListener listener;
    /**
     * Passed unchanged to each PollOptionAdapter built for an open-ended row.
     */
    private boolean isReview;
    /**
     * Grows by one on each bind of an open row that has answers. Rebinding the same row after
     * scrolling adds another entry rather than replacing the old one.
     */
    private ArrayList nestedAdapters = new ArrayList();

    PollResultsAdapter(int number, List questions, boolean isReview, Context context, OnOptionDeleteListener listener) {
        this.questionNumber = number;
        this.questions = questions;
        this.context = context;
        this.isReview = isReview;
        this.listener = listener;
    }

    /**
     * Each answer becomes its own data set holding one bar at x equal to the answer's index, so
     * each bar takes its own color and carries the answer text as its label. Percentages arrive as
     * strings: "42.5" becomes a bar of 42.5 on the 0–100 axes, a null percentage becomes 0, and a
     * non-numeric string makes parseFloat throw.
     */
    private BarData buildChartData(int position) {

        float progress = 0f;

        ArrayList data = new ArrayList();

        for (int stemp = 0; stemp < ((PollQuestion)questions.get(position)).getAnswers().size(); stemp++) {

            if (((PollQuestion)questions.get(position)).getAnswers().get(stemp).getPercentage() != null)
                progress = Float.parseFloat(((PollQuestion)questions.get(position)).getAnswers().get(stemp).getPercentage());
            else
                progress = 0f;

            BarEntry entry = new BarEntry(stemp, progress);
            BaseDataSet set = new BarDataSet(Arrays.asList(entry), ((PollQuestion)questions.get(position)).getAnswers().get(stemp).getText());
            // Colors are indexed by answer position, so a question may have no more answers than
            // ChartColors.COLORS has entries.
            set.setColor(ChartColors.COLORS[stemp]);
            data.add(set);
        }

        BarData barData = new BarData(data);

        // Bar labels go through formatPercent, which leaves zero-valued bars without a label.
        barData.setValueFormatter((value, entry, dataSetIndex, viewPortHandler2) -> formatPercent(value, entry, dataSetIndex, viewPortHandler2));
        barData.setValueTextColor(Color.BLACK);
        barData.setValueTextSize(9f);
        // Bars sit one x unit apart, so a width of 0.9 leaves a small gap between neighbors.
        barData.setBarWidth(0.9f);

        return barData;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 selects the chart row and 1 the open-answer row; onCreateViewHolder and bindItem
        // depend on these same two values.
        return ((PollQuestion) this.questions.get(position)).isOpenEnded() ? 1 : 0;
    }


    /**
     * Visibilities are set in each branch because holders are recycled between questions of the
     * same type and would otherwise keep the previous question's state.
     */
    public void bindItem(ResultViewHolder holder, int position) {

        if (getItemViewType(position) == 0) {

            ClosedAnswerViewHolder chartVH = (ClosedAnswerViewHolder) holder;

            chartVH.typeLabel.setText(AppUtils.localize("\u2022 Closed-ended"));
            AppUtils.setHtmlText(chartVH.questionText, ((PollQuestion)questions.get(position)).getTitle());
            chartVH.questionNumberText.setText(String.format(Locale.getDefault(), "%s %d", AppUtils.localize("Question"), questionNumber));

            // When answers are hidden for the question, the row shows only the empty message, with
            // no chart or participant count.
            if (((PollQuestion) this.questions.get(position)).isShowAnswers()) {

                chartVH.answersContainer.setVisibility(View.VISIBLE);
                // The chart is filled and configured before the response total is known, so it is
                // built even when the zero-response branch then hides it.
                chartVH.chart.setData(buildChartData(position));
                chartVH.chart.getDescription().setEnabled(false);
                chartVH.chart.getLegend().setEnabled(false);
                chartVH.chart.animateXY(1200, 1200); //animate horizontal bars
                chartVH.chart.setPinchZoom(false);
                chartVH.chart.setDrawGridBackground(false);
                chartVH.chart.setFitBars(true);
                chartVH.chart.setDrawBorders(false);
                chartVH.chart.setExtraBottomOffset(20f);
                chartVH.chart.getAxisRight().setDrawGridLines(true);
                // Both y axes are pinned to 0–100, so bar lengths read directly as percentages.
                // Only the right axis draws labels and grid lines, with ten labels over that
                // range.
                chartVH.chart.getAxisRight().setAxisMinimum(0);
                chartVH.chart.getAxisRight().setAxisMaximum(100);
                chartVH.chart.getAxisRight().setLabelCount(10);
                chartVH.chart.getXAxis().setDrawLabels(false);
                chartVH.chart.getXAxis().setDrawGridLines(false);
                chartVH.chart.getXAxis().setDrawAxisLine(false);
                chartVH.chart.getAxisLeft().setDrawLabels(false);
                chartVH.chart.getAxisLeft().setDrawGridLines(false);
                chartVH.chart.getAxisLeft().setAxisMinimum(0);
                chartVH.chart.getAxisLeft().setAxisMaximum(100);
                chartVH.chart.getAxisLeft().setDrawAxisLine(false);
                chartVH.chart.setDrawValueAboveBar(true);
                // With touch off, the chart cannot be zoomed, dragged or highlighted.
                chartVH.chart.setTouchEnabled(false);
                chartVH.chart.invalidate();

                // Responses are summed across answers only to choose between the chart and the
                // empty state. Counts 0, 0, 0 give 0 and the empty message; counts 2, 0, 1 give 3
                // and the chart.
                int totalResponses = 0;
                for (int stemp = 0 ; stemp < ((PollQuestion)questions.get(position)).getAnswers().size() ; stemp++)
                    totalResponses = totalResponses + ((PollQuestion)questions.get(position)).getAnswers().get(stemp).getResponsesPerAnswer();

                int participants = 0;
                if (totalResponses == 0) {
                    chartVH.emptyContainer.setVisibility(View.VISIBLE);
                    chartVH.chart.setVisibility(View.GONE);
                    chartVH.answersList.setVisibility(View.GONE);
                }
                else {
                    // The participant count is read from the first answer alone. With zero total
                    // responses it stays 0, so the row reads "0 participants".
                    participants = ((PollQuestion) this.questions.get(position)).getAnswers().get(0).getParticipants();
                    PollColorAdapter adapter = new PollColorAdapter(((PollQuestion) this.questions.get(position)).getAnswers(), this.context);
                    LinearLayoutManager llm = new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false);
                    chartVH.answersList.setLayoutManager(llm);
                    chartVH.answersList.setAdapter(adapter);
                    chartVH.answersList.setNestedScrollingEnabled(false);
                    chartVH.emptyContainer.setVisibility(View.GONE);
                    chartVH.chart.setVisibility(View.VISIBLE);
                    chartVH.answersList.setVisibility(View.VISIBLE);
                }

                // The singular word is used only for exactly one participant; 0 and 2 both take
                // the plural.
                chartVH.participantsText.setText(String.format(Locale.getDefault(), "\u2022 %d %s", participants, (participants == 1 ? AppUtils.localize("participant") : AppUtils.localize("participants"))));
                chartVH.participantsText.setVisibility(View.VISIBLE);
            }
            else {
                chartVH.emptyContainer.setVisibility(View.VISIBLE);
                chartVH.answersContainer.setVisibility(View.GONE);
                chartVH.participantsText.setVisibility(View.GONE);
            }
        }
        else {
            OpenAnswerViewHolder answersLVH = (OpenAnswerViewHolder) holder;
            answersLVH.questionNumberText.setText(String.format(Locale.getDefault(), "%s %d", AppUtils.localize("Question"), questionNumber));
            AppUtils.setHtmlText(answersLVH.questionText, ((PollQuestion)questions.get(position)).getTitle());
            answersLVH.typeLabel.setText(AppUtils.localize("\u2022 Open-ended"));

            if (((PollQuestion) this.questions.get(position)).isShowAnswers())
            {
                answersLVH.noAnswersText.setText(AppUtils.localize("No Answers to show"));

                // A question flagged to show answers but with none yet gets the empty message
                // instead of a list.
                if (!((PollQuestion) this.questions.get(position)).getAnswers().isEmpty()) {
                    answersLVH.answersList.setVisibility(View.VISIBLE);
                    answersLVH.emptyContainer.setVisibility(View.GONE);
                    // A fresh PollOptionAdapter is made for this bind and stored, so
                    // notifyAnswerChanged can reach it later. The list's adapter is then read back
                    // as the last stored entry, which is the one just added.
                    nestedAdapters.add(new PollOptionAdapter(((PollQuestion)this.questions.get(position)).getId(), ((PollQuestion)this.questions.get(position)).getAnswers(), this.isReview, this.listener));
                    LinearLayoutManager llm = new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false);
                    answersLVH.answersList.setLayoutManager(llm);
                    answersLVH.answersList.setAdapter((PollOptionAdapter)nestedAdapters.get(nestedAdapters.size() - 1));
                    answersLVH.answersList.setNestedScrollingEnabled(false);
                } else {
                    answersLVH.answersList.setVisibility(View.GONE);
                    answersLVH.emptyContainer.setVisibility(View.VISIBLE);
                }

                answersLVH.participantsText.setVisibility(View.VISIBLE);

                // For open questions each written answer counts as one participant, so three
                // answers read "3 participants".
                int participants = ((PollQuestion) this.questions.get(position)).getAnswers().size();
                answersLVH.participantsText.setText(String.format(Locale.getDefault(), "\u2022 %d %s", participants, (participants == 1 ? AppUtils.localize("participant") : AppUtils.localize("participants"))));
            }
            else {
                answersLVH.noAnswersText.setText(AppUtils.localize("No Answers to show"));
                answersLVH.answersList.setVisibility(View.GONE);
                answersLVH.emptyContainer.setVisibility(View.VISIBLE);
                answersLVH.participantsText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.poll_result_closed_item, parent, false);
            return new ClosedAnswerViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.poll_result_open_item, parent, false);
            return new OpenAnswerViewHolder(v);
        }
    }

    /**
     * Sends the same questionPosition and position to every stored nested adapter. The whole outer
     * list is redrawn after each one, so with n stored adapters the list is refreshed n times.
     */
    public void notifyAnswerChanged(int questionPosition, int position) {
        for (PollOptionAdapter adapter : (ArrayList<PollOptionAdapter>) nestedAdapters) {
            adapter.removeOption(questionPosition, position);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ResultViewHolder) holder, position);
    }

    /**
     * Holder for closed-ended rows: the chart, its color key list, and the containers that
     * bindItem toggles between chart and empty state.
     */
    class ClosedAnswerViewHolder extends ResultViewHolder {

        TextView questionText;
        TextView questionTitle;
        TextView questionNumberText;
        TextView participantsText;
        TextView noAnswersText;
        TextView typeLabel;
        HorizontalBarChart chart;
        RecyclerView answersList;
        RelativeLayout answersContainer;
        LinearLayout emptyContainer;

        ClosedAnswerViewHolder(View itemView) {
            super(itemView);

            chart = itemView.findViewById(ViewIds.results_chart);
            questionTitle = itemView.findViewById(ViewIds.answers_title);
            participantsText = itemView.findViewById(ViewIds.participants_text);
            questionText = itemView.findViewById(ViewIds.question_text);
            questionNumberText = itemView.findViewById(ViewIds.question_number);
            answersList = itemView.findViewById(ViewIds.answer_colors_list);
            noAnswersText = itemView.findViewById(ViewIds.no_answers_text);
            answersContainer = itemView.findViewById(ViewIds.chart_container);
            typeLabel = itemView.findViewById(ViewIds.question_type);
            emptyContainer = itemView.findViewById(ViewIds.empty_container);

            // These texts are the same for every question, so they are set once here instead of on
            // each bind.
            questionTitle.setText(AppUtils.localize("Answers"));
            noAnswersText.setText(AppUtils.localize("No Answers to show"));
        }

    }

    /**
     * Holder for open-ended rows; answersList hosts the nested PollOptionAdapter built in
     * bindItem.
     */
    class OpenAnswerViewHolder extends ResultViewHolder {

        TextView questionText;
        TextView answersLabel;
        TextView questionNumberText;
        TextView participantsText;
        TextView noAnswersText;
        TextView typeLabel;
        RecyclerView answersList;
        LinearLayout emptyContainer;
        RelativeLayout answersContainer;

        public OpenAnswerViewHolder(View itemView) {
            super(itemView);

            answersLabel = itemView.findViewById(ViewIds.answers_title);
            answersList = itemView.findViewById(ViewIds.answers_list);
            questionText = itemView.findViewById(ViewIds.question_text);
            participantsText = itemView.findViewById(ViewIds.participants_text);
            questionNumberText = itemView.findViewById(ViewIds.question_number);
            answersContainer = itemView.findViewById(ViewIds.answers_container);
            noAnswersText = itemView.findViewById(ViewIds.no_answers_text);
            emptyContainer = itemView.findViewById(ViewIds.empty_container);
            typeLabel = itemView.findViewById(ViewIds.question_type);

            answersLabel.setText(AppUtils.localize("Answers"));
        }
    }

    /**
     * Common base, so onCreateViewHolder can return either holder and bindItem can accept both
     * before casting by view type.
     */
    public abstract class ResultViewHolder extends RecyclerView.ViewHolder {

        public ResultViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Zero returns an empty string so empty bars show no label. Other values keep at most two
     * decimals: 33.333 shows as "33.33 %" and 50 as "50 %".
     */
    private static String formatPercent(float value, Entry entry, int dataSetIndex, com.github.mikephil.charting.utils.ViewPortHandler viewPortHandler) {
        if (value == 0)
            return "";
        else
            return new DecimalFormat("#.##").format(value) + " %";
    }
}
