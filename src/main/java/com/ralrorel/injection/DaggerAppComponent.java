/*
 * Implements the injection graph by wiring every provider and member injector once, in initialize.
 * Each accessor and inject overload then delegates to one of them. Three root providers form a
 * chain: the context comes from the application module, the engine from the storage module plus
 * the context, and the HTTP generator from the image module plus the engine. A fourth provider,
 * from PicassoBuilderProvider, takes all three. DoubleCheck wraps all four, so each yields one
 * lazily created instance per component.
 */
package com.ralrorel.injection;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.acronistrueimage.ApplicationMembersInjector;
import com.ralrorel.acronistrueimage.BackupActivity;
import com.ralrorel.acronistrueimage.EngineMembersInjector;
import com.ralrorel.acronistrueimage.account.AboutFragment;
import com.ralrorel.acronistrueimage.account.BackupSettingsFragment;
import com.ralrorel.acronistrueimage.account.BackupSettingsMembersInjector;
import com.ralrorel.acronistrueimage.account.BaseBackupFragment;
import com.ralrorel.acronistrueimage.account.BaseProgressFragmentInjector;
import com.ralrorel.acronistrueimage.account.BaseEngineFragment;
import com.ralrorel.acronistrueimage.account.BaseEngineFragmentMembersInjector;
import com.ralrorel.acronistrueimage.account.DeviceMembersInjector;
import com.ralrorel.acronistrueimage.account.LogViewFragment;
import com.ralrorel.acronistrueimage.account.LogFragmentInjector;
import com.ralrorel.acronistrueimage.account.ProgressFragment;
import com.ralrorel.acronistrueimage.account.ProgressFragmentInjector;
import com.ralrorel.acronistrueimage.account.RecoveryFragmentMembersInjector;
import com.ralrorel.acronistrueimage.account.RecoveryToClearDeviceFragment;
import com.ralrorel.acronistrueimage.deletearchive.DeleteConfirmationFragment;
import com.ralrorel.acronistrueimage.deletearchive.DeleteConfirmationFragment_MembersInjector;
import com.ralrorel.acronistrueimage.estimate.EstimateFragment;
import com.ralrorel.acronistrueimage.estimate.EstimateFragmentInjector;
import com.ralrorel.acronistrueimage.estimate.EstimateFragmentMembersInjector;
import com.ralrorel.acronistrueimage.estimate.EstimateTabletFragment;
import com.ralrorel.acronistrueimage.password.PasswordFragment;
import com.ralrorel.acronistrueimage.password.PasswordFragmentMembersInjector;
import com.ralrorel.acronistrueimage.settings.items.ChangeServerItem;
import com.ralrorel.acronistrueimage.settings.items.ChangeServerItemMembersInjector;
import com.ralrorel.acronistrueimage.settings.items.ClearPasswordsItem;
import com.ralrorel.acronistrueimage.settings.items.ClearPasswordsItemMembersInjector;
import com.ralrorel.acronistrueimage.start.ObservingActivity;
import com.ralrorel.acronistrueimage.start.ObservingActivityMembersInjector;
import com.ralrorel.acronistrueimage.start.SplashActivity;
import com.ralrorel.acronistrueimage.start.SplashActivityMembersInjector;
import com.ralrorel.acronistrueimage.start.whatsnew.EncryptPromptFragment;
import com.ralrorel.acronistrueimage.start.whatsnew.EncryptPromptFragment_MembersInjector;
import com.ralrorel.alarm.AlarmBackupReceiver;
import com.ralrorel.alarm.AlarmBackupReceiver_MembersInjector;
import com.ralrorel.alarm.AlarmWatchdogBackingUpReceiver;
import com.ralrorel.alarm.AlarmWatchdogBackingUpReceiver_MembersInjector;
import com.ralrorel.alarm.AlarmWatchdogBackupReceiver;
import com.ralrorel.alarm.AlarmWatchdogBackupReceiver_MembersInjector;
import com.ralrorel.browse.fragments.ArchiveBrowserFragment;
import com.ralrorel.browse.fragments.ArchiveBrowserFragment_MembersInjector;
import com.ralrorel.browse.fragments.BaseMediaDetailFragment;
import com.ralrorel.browse.fragments.BaseMediaDetailFragment_MembersInjector;
import com.ralrorel.browse.fragments.PhotoGridFragment;
import com.ralrorel.browse.fragments.PhotoGridFragment_MembersInjector;
import com.ralrorel.contracts.EngineServiceApi;
import com.ralrorel.custom.view.ConnectionTypeDialogFragment;
import com.ralrorel.custom.view.ConnectionTypeDialogMembersInjector;
import com.ralrorel.engine.NetworkSession;
import com.ralrorel.engine.NetworkSession_MembersInjector;
import com.ralrorel.engine.calendar.Calendar;
import com.ralrorel.engine.calendar.Calendar_MembersInjector;
import com.ralrorel.app.inject.ApplicationProvider;
import com.ralrorel.app.inject.OkHttpGeneratorProvider;
import com.ralrorel.app.inject.PicassoBuilderProvider;
import com.ralrorel.app.inject.StorageProvider;
import com.ralrorel.utils.OkHttpGenerator;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

/**
 * Each MembersInjector field serves exactly one inject overload. Follow the overload, not the
 * field name, to find which target type a field handles.
 */
public final class DaggerAppComponent
        implements
        AppComponent {
    private MembersInjector alarmWatchdogBackupInjector;
    private MembersInjector customViewInjector;
    private MembersInjector offlineInjector;
    private MembersInjector transferInjector;
    private MembersInjector networkSessionInjector;
    private MembersInjector calendarInjector;
    /**
     * The provider fields are raw types. This is why the two accessors cast their results and why
     * initialize suppresses unchecked warnings.
     */
    private Provider contextProvider;
    private Provider engineProvider;
    private Provider okHttpProvider;
    private MembersInjector mainInjector;
    private MembersInjector splashInjector;
    private MembersInjector applicationInjector;
    private MembersInjector accountInjector;
    private MembersInjector syncInjector;
    private MembersInjector backupInjector;
    private MembersInjector archiveBrowserInjector;
    private MembersInjector progressInjector;
    private MembersInjector taskStatusInjector;
    private MembersInjector startActivityInjector;
    /**
     * Holds the singleton built by PicassoBuilderProvider. Only the photo grid and media detail
     * injectors use it.
     */
    private Provider browseFragmentProvider;
    private MembersInjector photoGridInjector;
    private MembersInjector mediaDetailInjector;
    private MembersInjector catalogInjector;
    private MembersInjector deviceInjector;
    private MembersInjector profileInjector;
    private MembersInjector whatsNewInjector;
    private MembersInjector cloudInjector;
    private MembersInjector restoreInjector;
    private MembersInjector deleteInjector;
    private MembersInjector alarmBackingUpInjector;
    private MembersInjector alarmBackupInjector;

    /**
     * Package-private and reached through AppComponentBuilder.build, which has already substituted
     * default modules for any that were left unset.
     */
    DaggerAppComponent(AppComponentBuilder builder) {
        // The assert is checked only when the JVM runs with assertions enabled. Otherwise a null
        // builder fails on the first field read in initialize.
        assert builder != null;
        initialize(builder);
    }

    /**
     * Entry point for creating the component. The returned builder must be given an application
     * module before build succeeds.
     */
    public static AppComponentBuilder builder() {
        return new AppComponentBuilder();
    }

    @SuppressWarnings("unchecked")
    private void initialize(final AppComponentBuilder builder) {
        // Providers must be created in dependency order, because each create call receives the
        // provider fields assigned above it. Moving a line earlier would pass a field that is
        // still null.
        this.contextProvider = DoubleCheck.provider(ApplicationProvider.create(builder.appModule));
        // For example, the engine provider takes contextProvider, which the line above has just
        // assigned. DoubleCheck ensures the storage module's factory result is created at most
        // once.
        this.engineProvider = DoubleCheck.provider(StorageProvider.create(builder.networkModule, contextProvider));
        // Depends on the engine provider, so it must follow engineProvider.
        this.okHttpProvider = DoubleCheck.provider(OkHttpGeneratorProvider.create(builder.engineModule, engineProvider));
        // From here on, the injectors capture the shared engine provider itself. Every target
        // injected with the engine therefore draws from the same DoubleCheck-backed source.
        this.mainInjector = ApplicationMembersInjector.create(engineProvider);
        this.splashInjector = SplashActivityMembersInjector.create(engineProvider);
        this.applicationInjector = EngineMembersInjector.create(engineProvider);
        this.accountInjector = BaseEngineFragmentMembersInjector.create(engineProvider);
        this.syncInjector = BaseProgressFragmentInjector.create(engineProvider);
        this.backupInjector = RecoveryFragmentMembersInjector.create(engineProvider);
        this.archiveBrowserInjector = ArchiveBrowserFragment_MembersInjector.create(engineProvider);
        this.progressInjector = ProgressFragmentInjector.create(engineProvider);
        this.taskStatusInjector = LogFragmentInjector.create(engineProvider);
        this.startActivityInjector = ObservingActivityMembersInjector.create(engineProvider);
        // Placed after the context, engine and HTTP-generator providers because it takes all
        // three.
        this.browseFragmentProvider =
                DoubleCheck.provider(PicassoBuilderProvider.create(builder.engineModule, contextProvider, engineProvider, okHttpProvider));
        // The photo grid and media detail targets receive the PicassoBuilderProvider result
        // instead of the engine provider.
        this.photoGridInjector = PhotoGridFragment_MembersInjector.create(browseFragmentProvider);
        this.mediaDetailInjector = BaseMediaDetailFragment_MembersInjector.create(browseFragmentProvider);
        this.catalogInjector = DeviceMembersInjector.create(engineProvider);
        this.deviceInjector = BackupSettingsMembersInjector.create(engineProvider);
        this.profileInjector = DeleteConfirmationFragment_MembersInjector.create(engineProvider);
        this.whatsNewInjector = EncryptPromptFragment_MembersInjector.create(engineProvider);
        this.cloudInjector = PasswordFragmentMembersInjector.create(engineProvider);
        this.restoreInjector = EstimateFragmentInjector.create(engineProvider);
        this.deleteInjector = EstimateFragmentMembersInjector.create(engineProvider);
        this.alarmBackingUpInjector = AlarmWatchdogBackingUpReceiver_MembersInjector.create(engineProvider);
        this.alarmBackupInjector = AlarmBackupReceiver_MembersInjector.create(engineProvider);
        this.alarmWatchdogBackupInjector = AlarmWatchdogBackupReceiver_MembersInjector.create(engineProvider);
        this.customViewInjector = ConnectionTypeDialogMembersInjector.create(engineProvider);
        this.offlineInjector = ChangeServerItemMembersInjector.create(engineProvider);
        this.transferInjector = ClearPasswordsItemMembersInjector.create(engineProvider);
        // The only injector given two providers: the network session receives both the engine and
        // the HTTP generator.
        this.networkSessionInjector = NetworkSession_MembersInjector.create(engineProvider, okHttpProvider);
        this.calendarInjector = Calendar_MembersInjector.create(engineProvider);
    }

    @Override
    public OkHttpGenerator getOkHttpGenerator() {
        // Because okHttpProvider is DoubleCheck-wrapped, every call on this component returns the
        // same instance.
        return (OkHttpGenerator) okHttpProvider.get();
    }

    @Override
    public EngineServiceApi getEngine() {
        // This is the same engine instance that the injectors reach through engineProvider.
        return (EngineServiceApi) engineProvider.get();
    }

    @Override
    public void inject(AppContext target) {
        mainInjector.injectMembers(target);
    }

    @Override
    public void inject(SplashActivity target) {
        splashInjector.injectMembers(target);
    }

    @Override
    public void inject(BackupActivity target) {
        // BackupActivity is handled by applicationInjector, which EngineMembersInjector creates.
        applicationInjector.injectMembers(target);
    }

    @Override
    public void inject(BaseEngineFragment target) {
        accountInjector.injectMembers(target);
    }

    @Override
    public void inject(BaseBackupFragment target) {
        // BaseBackupFragment targets go through syncInjector, which BaseProgressFragmentInjector
        // creates.
        syncInjector.injectMembers(target);
    }

    @Override
    public void inject(RecoveryToClearDeviceFragment target) {
        backupInjector.injectMembers(target);
    }

    @Override
    public void inject(ArchiveBrowserFragment target) {
        archiveBrowserInjector.injectMembers(target);
    }

    @Override
    public void inject(ProgressFragment target) {
        progressInjector.injectMembers(target);
    }

    @Override
    public void inject(LogViewFragment target) {
        // LogViewFragment is handled by taskStatusInjector, which LogFragmentInjector creates.
        taskStatusInjector.injectMembers(target);
    }

    @Override
    public void inject(ObservingActivity target) {
        startActivityInjector.injectMembers(target);
    }

    @Override
    public void inject(PhotoGridFragment target) {
        // A target declared as a subclass of PhotoGridFragment still selects this overload and
        // gets the PicassoBuilderProvider result.
        photoGridInjector.injectMembers(target);
    }

    @Override
    public void inject(BaseMediaDetailFragment target) {
        mediaDetailInjector.injectMembers(target);
    }

    @Override
    public void inject(AboutFragment target) {
        // AboutFragment goes through catalogInjector, which DeviceMembersInjector creates with the
        // engine provider.
        catalogInjector.injectMembers(target);
    }

    @Override
    public void inject(BackupSettingsFragment target) {
        deviceInjector.injectMembers(target);
    }

    @Override
    public void inject(DeleteConfirmationFragment target) {
        // DeleteConfirmationFragment is handled by profileInjector.
        profileInjector.injectMembers(target);
    }

    @Override
    public void inject(EncryptPromptFragment target) {
        whatsNewInjector.injectMembers(target);
    }

    @Override
    public void inject(PasswordFragment target) {
        cloudInjector.injectMembers(target);
    }

    @Override
    public void inject(EstimateFragment target) {
        // EstimateFragment uses restoreInjector, which EstimateFragmentInjector creates.
        restoreInjector.injectMembers(target);
    }

    @Override
    public void inject(EstimateTabletFragment target) {
        // EstimateTabletFragment uses deleteInjector, which EstimateFragmentMembersInjector
        // creates. This is a different injector class from the one EstimateFragment uses.
        deleteInjector.injectMembers(target);
    }

    @Override
    public void inject(AlarmWatchdogBackingUpReceiver target) {
        // Each of the three alarm receivers has its own injector, and all three are built only
        // from the engine provider.
        alarmBackingUpInjector.injectMembers(target);
    }

    @Override
    public void inject(AlarmBackupReceiver target) {
        alarmBackupInjector.injectMembers(target);
    }

    @Override
    public void inject(AlarmWatchdogBackupReceiver target) {
        alarmWatchdogBackupInjector.injectMembers(target);
    }

    @Override
    public void inject(ConnectionTypeDialogFragment target) {
        customViewInjector.injectMembers(target);
    }

    @Override
    public void inject(ChangeServerItem target) {
        // ChangeServerItem is handled by offlineInjector, which only has the engine provider.
        offlineInjector.injectMembers(target);
    }

    @Override
    public void inject(ClearPasswordsItem target) {
        // ClearPasswordsItem is handled by transferInjector.
        transferInjector.injectMembers(target);
    }

    @Override
    public void inject(NetworkSession target) {
        // Fills the network session with both the engine and the HTTP generator through
        // networkSessionInjector.
        networkSessionInjector.injectMembers(target);
    }

    @Override
    public void inject(Calendar target) {
        // Calendar receives only the engine provider, through calendarInjector.
        calendarInjector.injectMembers(target);
    }
}
