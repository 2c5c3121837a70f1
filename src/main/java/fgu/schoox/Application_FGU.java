package fgu.schoox;

import core.schoox.NotificationHelper;
import core.schoox.utils.Application_Schoox;

import ok.OkIntentFactory;

/**
 * Application class; registers OkIntentFactory as the NotificationHelper factory
 * after the base application has been created.
 */
public class Application_FGU extends Application_Schoox {

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationHelper.setIntentFactory(new OkIntentFactory());
    }
}
