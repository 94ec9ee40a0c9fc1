/*
 * Declares the application's dependency-injection graph. Two accessors hand out shared objects,
 * and a set of inject overloads fill the injectable members of activities, fragments, settings
 * items, alarm receivers and engine objects that already exist. A target's injected fields stay
 * unset until inject is called on it. Callers get an implementation through AppComponentBuilder
 * and DaggerAppComponent.builder().
 */
package com.ralrorel.injection;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.acronistrueimage.BackupActivity;
import com.ralrorel.acronistrueimage.account.AboutFragment;
import com.ralrorel.acronistrueimage.account.BackupSettingsFragment;
import com.ralrorel.acronistrueimage.account.BaseBackupFragment;
import com.ralrorel.acronistrueimage.account.BaseEngineFragment;
import com.ralrorel.acronistrueimage.account.LogViewFragment;
import com.ralrorel.acronistrueimage.account.ProgressFragment;
import com.ralrorel.acronistrueimage.account.RecoveryToClearDeviceFragment;
import com.ralrorel.acronistrueimage.deletearchive.DeleteConfirmationFragment;
import com.ralrorel.acronistrueimage.estimate.EstimateFragment;
import com.ralrorel.acronistrueimage.estimate.EstimateTabletFragment;
import com.ralrorel.acronistrueimage.password.PasswordFragment;
import com.ralrorel.acronistrueimage.settings.items.ChangeServerItem;
import com.ralrorel.acronistrueimage.settings.items.ClearPasswordsItem;
import com.ralrorel.acronistrueimage.start.ObservingActivity;
import com.ralrorel.acronistrueimage.start.SplashActivity;
import com.ralrorel.acronistrueimage.start.whatsnew.EncryptPromptFragment;
import com.ralrorel.alarm.AlarmBackupReceiver;
import com.ralrorel.alarm.AlarmWatchdogBackingUpReceiver;
import com.ralrorel.alarm.AlarmWatchdogBackupReceiver;
import com.ralrorel.browse.fragments.ArchiveBrowserFragment;
import com.ralrorel.browse.fragments.BaseMediaDetailFragment;
import com.ralrorel.browse.fragments.PhotoGridFragment;
import com.ralrorel.contracts.EngineServiceApi;
import com.ralrorel.custom.view.ConnectionTypeDialogFragment;
import com.ralrorel.engine.NetworkSession;
import com.ralrorel.engine.calendar.Calendar;
import com.ralrorel.utils.OkHttpGenerator;

public interface AppComponent {

    /**
     * Returns the HTTP client generator. In DaggerAppComponent this is a single instance per
     * component, reused on every call.
     */
    OkHttpGenerator getOkHttpGenerator();

    /**
     * Returns the engine service that the injectors share across the graph.
     */
    EngineServiceApi getEngine();

    void inject(AboutFragment target);

    /**
     * Java picks an overload by the static type of the argument. A subclass passed as
     * BaseEngineFragment therefore gets this overload, not one declared for its own type.
     */
    void inject(BaseEngineFragment target);

    void inject(LogViewFragment target);

    void inject(BaseBackupFragment target);

    void inject(ProgressFragment target);

    void inject(DeleteConfirmationFragment target);

    void inject(RecoveryToClearDeviceFragment target);

    void inject(PasswordFragment target);

    void inject(EstimateFragment target);

    void inject(EstimateTabletFragment target);

    void inject(ChangeServerItem target);

    void inject(ClearPasswordsItem target);

    void inject(BackupSettingsFragment target);

    /**
     * The application object itself is injected through the same graph as its screens.
     */
    void inject(AppContext target);

    void inject(BackupActivity target);

    void inject(SplashActivity target);

    void inject(ObservingActivity target);

    void inject(EncryptPromptFragment target);

    /**
     * The alarm broadcast receivers are injection targets too, so code started by an alarm
     * receives its dependencies without an activity.
     */
    void inject(AlarmBackupReceiver target);

    void inject(AlarmWatchdogBackingUpReceiver target);

    void inject(AlarmWatchdogBackupReceiver target);

    void inject(ArchiveBrowserFragment target);

    void inject(BaseMediaDetailFragment target);

    void inject(PhotoGridFragment target);

    void inject(ConnectionTypeDialogFragment target);

    /**
     * Engine objects that are not UI, such as the network session and the calendar, are injected
     * the same way after they are constructed.
     */
    void inject(NetworkSession target);

    void inject(Calendar target);
}
