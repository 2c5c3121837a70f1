/*
 * Turns filter choices into a members request and exposes its result as LiveData. applyFilters
 * builds the request parameters and pushes them into filterParams. switchMap reacts by calling
 * fetchMembers, and members then follows the LiveData of that newest request. Each request emits a
 * marker result when it starts, then either the parsed response or an error marker.
 */
package core.schoox.skillsUserPerformance.selectMember;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import core.schoox.utils.ApiService;
import core.schoox.utils.ListItem;

import java.util.HashMap;

import androidx.arch.core.util.Function;

import org.json.JSONObject;

import members.MembersResult;
import members.MembersTask;

public class MemberViewModel extends AndroidViewModel {
    private final MutableLiveData<java.util.HashMap<String, String>> filterParams = new MutableLiveData<>();
    /**
     * switchMap drops the previous request's LiveData when new filters arrive, so an older
     * response no longer reaches observers of members; fetchMembers only runs while members has an
     * active observer, and the inner map passes results through unchanged.
     */
    protected final LiveData<MembersResult> members = Transformations.switchMap(filterParams, new Function<HashMap<String, String>, LiveData<MembersResult>>() {
        @Override
        public LiveData<MembersResult> apply(HashMap<String, String> input) {
            return Transformations.map(fetchMembers(input), new Function<MembersResult, MembersResult>() {
                @Override
                public MembersResult apply(MembersResult input) {
                    return input;
                }
            });
        }
    });

    public MemberViewModel(@NonNull Application application) {
        super(application);
    }

    private LiveData<MembersResult> fetchMembers(HashMap<String, String> input) {
        MutableLiveData<MembersResult> result = new MutableLiveData<>();
        new MembersTask(input, new ApiService.ApiTaskListener() {
            @Override
            public void onError(String error) {
                // Failure arrives as a MembersResult carrying the message in its label, not as an
                // exception, so observers tell it apart from data by these fields.
                ListItem emptyAdded = new MembersResult();
                emptyAdded.setSelected(false);
                emptyAdded.setPosition(-1000);
                emptyAdded.setLabel("Communication with server failed");
                result.setValue((MembersResult) emptyAdded);
            }

            @Override
            public void onStart() {
                ListItem hintAdded = new MembersResult();
                // The start of a request is signalled by an otherwise empty result with selected
                // set to true.
                hintAdded.setSelected(true);
                result.setValue((MembersResult) hintAdded);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(JSONObject items) {
                MembersResult data = MembersResult.fromJson(items);
                result.setValue(data);
            }
        }).execute();
        return result;
    }

    public void applyFilters(String selectedUnit, String selectedPosition, String selectedDepartment, String selectedGroupType, String sortingType, int selectedGroupId, int limit, String search) {
        HashMap<String, String> hashMap = new HashMap<>();
        // Every call sends the fixed values num 0, firstTime true and returnDropDowns true;
        // selectedGroupId goes under order and limit goes under all.
        hashMap.put("membersType", "3");
        hashMap.put("order", String.valueOf(selectedGroupId));
        hashMap.put("sorting_type", String.valueOf(sortingType));
        hashMap.put("returnDropDowns", "true");
        // String.valueOf turns a null selection into the text "null", while a null search is
        // stored as null.
        hashMap.put("sDropDowns[sType]", String.valueOf(selectedGroupType));
        hashMap.put("sDropDowns[sAboveUnit]", String.valueOf(selectedDepartment));
        hashMap.put("sDropDowns[sUnit]", String.valueOf(selectedUnit));
        hashMap.put("sDropDowns[sJob]", String.valueOf(selectedPosition));
        hashMap.put("search", search);
        hashMap.put("firstTime", "true");
        hashMap.put("num", "0");
        hashMap.put("all", String.valueOf(limit));
        hashMap.put("fetchSkills", "1");
        hashMap.put("extId", "");
        hashMap.put("which", "");
        hashMap.put("import_log_id", "0");
        // Each call sets a new map, so switchMap starts a fresh fetch even when the filters are
        // unchanged.
        filterParams.setValue(hashMap);

    }
}
