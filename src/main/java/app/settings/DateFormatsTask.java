package app.settings;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

public class DateFormatsTask extends ApiService.ApiTask {

    public DateFormatsTask(ApiService.ApiTaskListener listener) {
        super(listener);
    }

    @Override
    protected String doInBackground(Void... voids) {
        // Limits the response to the id, format, name and formatClient fields read by
        // DateFormatOption.parseList.
        String url = AppUtils.serverUrl + "api/v2/date-formats?fields=id,format,name,formatClient";

        return ApiService.INSTANCE.doGetRequest(url, true);
    }


}
