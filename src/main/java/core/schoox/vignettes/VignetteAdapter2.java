/*
 * Shows one vignette section as a flat RecyclerView list: a title row, one numbered row per
 * section answer, and one row per question whose choices sit in a nested horizontal list.
 * setVignette rebuilds the item list from the section, and each item carries a view-type code (0
 * title, 1 question, 2 numbered answer) that getItemViewType returns and onCreateViewHolder maps
 * to a holder. A pick in a nested list travels through answerListener to the listener set by
 * setListener, tagged with section, question and answer indexes.
 */
package core.schoox.vignettes;

import app.binding.ListHeaderBinding;
import app.binding.TextOnlyBinding;
import app.binding.TwoTextBinding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.resources2.DrawableRes;

public class VignetteAdapter2 extends RecyclerView.Adapter {
    private VignetteSection vignette;

    private List items = new ArrayList<>();

    /**
     * Shared by every nested answer adapter; it forwards without a null check, so setListener has
     * to be called before the user can pick a choice.
     */
    private final VignetteAdapter.OnItemSelectedListener answerListener = new VignetteAdapter.OnItemSelectedListener() {
        @Override
        public void onItemSelected(int sectionIndex, int questionIndex, int answerIndex) {
            listener.onAnswerSelected(sectionIndex, questionIndex, answerIndex);
        }
    };

    private OnAnswerSelectedListener listener;

    // Title first, then the numbered answers, then one row per question.
    private List buildItems(final VignetteSection section) {
        // Example: a section with answers A and B and three questions gives six items, the answers
        // numbered 0 and 1 and the questions 0 to 2, each question with a choice count of 2; the
        // section must have non-null answer and question lists.
        List list = new ArrayList();

        list.add(new TitleItem(section.getIndex(), section.getName()));

        int index = 0;
        for (VignetteSection.SectionAnswer answer : (List<VignetteSection.SectionAnswer>) section.getAnswers()) {
            list.add(new NumberedItem(section.getIndex(), answer.getId(), index++, answer.getName()));
        }

        final int choices = section.getAnswers().size();
        index = 0;
        for (VignetteSection.SectionQuestion q : section.getQuestions()) {
            // q.getAnswer() is -1 when the question JSON had no answer, and that value is passed
            // unchanged to the nested adapter when the row is bound.
            list.add(new QuestionItem(section.getIndex(), q.getId(), index++, q.getName(), choices, q.getAnswer()));
        }

        return list;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Item is the base of every element buildItems adds, so this cast holds for any list it
        // builds.
        return ((Item) items.get(position)).viewType;
    }

    public void bindItem(BaseViewHolder holder, int position) {
        holder.bind((Item) items.get(position));
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // The codes must match the ones the Item subclasses pass to super: 0 for TitleItem, 1 for
        // QuestionItem and 2 for NumberedItem; any other code also falls to the numbered holder.
        switch (viewType) {
            case 0: {
                TextOnlyBinding b = TextOnlyBinding.inflateInternal(inflater, parent, false);
                return new TitleViewHolder(b);
            }
            case 1:
                return new ChoicesViewHolder(ListHeaderBinding.inflateInternal(inflater, parent, false));
            default:
                return new NumberedViewHolder(TwoTextBinding.inflate(inflater, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, position);
    }

    public void setVignette(VignetteSection vignette) {
        this.vignette = vignette;

        // The whole list is rebuilt, so every visible row is rebound from the new section.
        items = buildItems(vignette);

        notifyDataSetChanged();
    }

    public void setListener(OnAnswerSelectedListener listener) {
        this.listener = listener;
    }

    interface OnAnswerSelectedListener {
        void onAnswerSelected(int sectionIndex, int questionIndex, int answerIndex);
    }

    /**
     * Row model; id is the answer or question id from the section, 0 for the title, and viewType
     * selects the holder.
     */
    abstract class Item {
        final int sectionIndex;
        final int id;
        final int viewType;

        Item(final int sectionIndex, final int id, final int viewType) {
            this.sectionIndex = sectionIndex;
            this.id = id;
            this.viewType = viewType;
        }
    }

    class NumberedItem extends Item {
        final int number;
        final String text;

        NumberedItem(final int sectionIndex, final int id, final int number, final String text) {
            super(sectionIndex, id, 2);

            this.number = number;
            this.text = text;
        }
    }

    class QuestionItem extends Item {
        final int number;
        final String text;

        final int choiceCount;
        int correctAnswer;

        public QuestionItem(final int sectionIndex,
                            final int id,
                            final int number,
                            final String text,
                            final int choiceCount,
                            final int correctAnswer) {
            super(sectionIndex, id, 1);

            this.number = number;
            this.text = text;

            this.choiceCount = choiceCount;
            this.correctAnswer = correctAnswer;
        }
    }

    class TitleItem extends Item {
        final String title;

        TitleItem(final int sectionIndex, final String title) {
            super(sectionIndex, 0, 0);

            this.title = title;
        }
    }

    class NumberedViewHolder extends BaseViewHolder<TwoTextBinding, NumberedItem> {
        NumberedViewHolder(final TwoTextBinding binding) {
            super(binding);
        }

        @Override
        void bind(final Item item) {
            bindNumbered((NumberedItem) item);
        }

        void bindNumbered(final NumberedItem item) {
            // super.bind stores the item in this.item, which the next lines read, so it must run
            // first.
            super.bind(item);

            binding.firstText.setText(String.valueOf(((NumberedItem) this.item).number));
            binding.secondText.setText(((NumberedItem) this.item).text);
        }
    }

    class ChoicesViewHolder extends BaseViewHolder<ListHeaderBinding, QuestionItem> {
        /**
         * One nested adapter per holder, created once and refilled by setData each time the
         * recycled holder is bound to another question.
         */
        VignetteAdapter answerAdapter;

        public ChoicesViewHolder(final ListHeaderBinding binding) {
            super(binding);

            Context context = binding.getRoot().getContext();

            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            binding.list.setLayoutManager(layoutManager);

            answerAdapter = new VignetteAdapter();
            binding.list.setAdapter(answerAdapter);
            answerAdapter.setListener(answerListener);

            DividerItemDecoration divider = new DividerItemDecoration(context, layoutManager.getOrientation());
            divider.setDrawable(ContextCompat.getDrawable(context, DrawableRes.divider));
            int index = 0;
            // Inserts the divider at position 0 of the list's decorations, so it separates the
            // horizontal choice cells.
            binding.list.addItemDecoration(divider, index);
        }

        @Override
        void bind(final Item item) {
            bindQuestion((QuestionItem) item);
        }

        void bindQuestion(final QuestionItem item) {
            super.bind(item);

            binding.emptyView.setText(item.text);
            binding.titleView.setText(String.valueOf(item.number));

            // The choice count and answer value are read through this.item, the same object just
            // stored by super.bind.
            answerAdapter.setData(item.sectionIndex,
                    item.id,
                    ((QuestionItem) this.item).choiceCount,
                    ((QuestionItem) this.item).correctAnswer);
        }
    }

    /**
     * Base for every row holder: keeps the generated binding and the item last bound, which
     * subclasses set by calling super.bind before reading it.
     */
    abstract class BaseViewHolder<B extends ViewDataBinding, I extends Item> extends RecyclerView.ViewHolder {
        B binding;
        Item item;

        BaseViewHolder(final B binding) {
            super(binding.getRoot());

            this.binding = binding;
        }

        void bind(final Item item) {
            this.item = item;
        }
    }

    class TitleViewHolder extends BaseViewHolder<TextOnlyBinding, TitleItem> {

        public TitleViewHolder(final TextOnlyBinding binding) {
            super(binding);
        }

        @Override
        void bind(Item item) {
            bindTitle((TitleItem) item);
        }

        void bindTitle(TitleItem item) {
            super.bind(item);

            binding.titleView.setText(((TitleItem) this.item).title);
        }
    }
}
