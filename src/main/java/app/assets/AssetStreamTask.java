/*
 * Loads time-zone rules from a named Android asset and registers them as a threetenbp zone rules
 * provider when the library asks for its providers to be initialized. The asset stream is opened,
 * read by the TzdbZoneRulesProvider constructor and closed before registration. A missing or
 * unreadable asset fails with IllegalStateException.
 */
package app.assets;

import android.content.Context;

import org.threeten.bp.zone.TzdbZoneRulesProvider;
import org.threeten.bp.zone.ZoneRulesInitializer;
import org.threeten.bp.zone.ZoneRulesProvider;

import java.io.IOException;
import java.io.InputStream;

final class AssetStreamTask extends ZoneRulesInitializer {
    private final Context context;
    private final String assetName;

    AssetStreamTask(Context context, String assetName) {
        this.context = context;
        this.assetName = assetName;
    }

    @Override
    protected void initializeProviders() {
        InputStream inputStream = null;
        TzdbZoneRulesProvider provider;
        try {
            inputStream = context.getAssets().open(assetName);
            provider = new TzdbZoneRulesProvider(inputStream);
        } catch (IOException e) {
            throw new IllegalStateException(assetName + " missing from assets", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    /* noop */
                }
            }
        }
        // The stream is already closed here, so the provider must have read all its data in its
        // constructor.
        ZoneRulesProvider.registerProvider(provider);
    }
}
