/*
 * Sets out this app's tree of dependency-injection components, from the @Singleton ApplicationC
 * root down to view level. Each small @dagger.Module names one subcomponent, and the component
 * that includes that module becomes its parent. The result is ApplicationC over ActivityRetainedC
 * and ServiceC, ActivityRetainedC over ActivityC, ActivityC over FragmentC and ViewC, and
 * FragmentC over ViewWithFragmentC. Each builder module also binds the Hilt framework's generic
 * builder type to the matching nested Builder, so the Hilt component managers can reach the right
 * child. The injector interfaces a component implements decide which app classes get their members
 * from that level.
 */
package ralretia.tech.pinit;

import androidx.hilt.lifecycle.ViewModelFactoryModules;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ApplicationComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

import ralretia.tech.pinit.di.AppModule;
import ralretia.tech.pinit.di.MainModule;
import ralretia.tech.pinit.ui.MainActivity_GeneratedInjector;
import ralretia.tech.pinit.ui.main.MainFragment_GeneratedInjector;
import ralretia.tech.pinit.ui.main.PassCodeFragment_GeneratedInjector;
import ralretia.tech.pinit.ui.note.FullImageFragment_GeneratedInjector;
import ralretia.tech.pinit.ui.note.NoteFragment_GeneratedInjector;
import ralretia.tech.pinit.ui.note.NoteReceiver_GeneratedInjector;
import ralretia.tech.pinit.ui.note.draw.DrawNoteFragment_GeneratedInjector;
import ralretia.tech.pinit.ui.note.record.RecordFragment_GeneratedInjector;
import ralretia.tech.pinit.ui.note.setting.ChooseStyleFragment_GeneratedInjector;
import ralretia.tech.pinit.ui.note.setting.NoteSettingsFragment_GeneratedInjector;
import ralretia.tech.pinit.ui.note.setting.color.NoteColorFragment_GeneratedInjector;
import ralretia.tech.pinit.ui.note.setting.label.ChooseLabelFragment_GeneratedInjector;
import ralretia.tech.pinit.ui.note.setting.reminder.ReminderFragment_GeneratedInjector;
import ralretia.tech.pinit.ui.settings.NoteViewFragment_GeneratedInjector;
import ralretia.tech.pinit.ui.settings.SettingFragment_GeneratedInjector;
import ralretia.tech.pinit.ui.settings.ShowOwlFragment_GeneratedInjector;
import ralretia.tech.pinit.ui.settings.passcode.ChangePassCodeFragment_GeneratedInjector;
import ralretia.tech.pinit.ui.settings.passcode.CreatePassCodeFragment_GeneratedInjector;
import ralretia.tech.pinit.ui.settings.passcode.EnterPassCodeFragment_GeneratedInjector;
import ralretia.tech.pinit.ui.settings.passcode.ForgotPassCodeFragment_GeneratedInjector;
import ralretia.tech.pinit.ui.settings.passcode.YourPasscodeFragment_GeneratedInjector;
import ralretia.tech.pinit.ui.splash.SplashFragment_GeneratedInjector;
import ralretia.tech.pinit.viewmodels.CommonViewModel_HiltModule;
import ralretia.tech.pinit.viewmodels.MainViewModel_HiltModule;
import ralretia.tech.pinit.viewmodels.TestViewModel_HiltModule;

public final class BaseApplication_HiltComponents {
  /**
   * Private so the holder itself is never created; only its nested types are used.
   */
  private BaseApplication_HiltComponents() {
  }

  @Component(
      modules = {
          ApplicationContextModule.class,
          AppModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class
      }
  )
  @Singleton
  public abstract static class ApplicationC implements ApplicationComponent,
      HiltWrapper_ActivityRetainedComponentManager_LifecycleComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint, GeneratedComponent,
      BaseApplication_GeneratedInjector, NoteReceiver_GeneratedInjector {
  }

  /**
   * Child of ApplicationC through ActivityRetainedCBuilderModule. The three view-model modules sit
   * here, so their bindings are visible to ActivityC and FragmentC below it but not to
   * ApplicationC or ServiceC.
   */
  @Subcomponent(modules = {
      ActivityCBuilderModule.class,
      CommonViewModel_HiltModule.class,
      MainViewModel_HiltModule.class,
      TestViewModel_HiltModule.class
  })
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint, GeneratedComponent {
    // Bound to ActivityRetainedComponentBuilder by ActivityRetainedCBuilderModule, which is how
    // the retained-lifecycle manager builds this component without naming this class.
    @Subcomponent.Builder
    abstract interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Included by ApplicationC, which makes ActivityRetainedC that component's child.
   */
  @dagger.Module(
      subcomponents = BaseApplication_HiltComponents.ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Included by ActivityRetainedC, so each ActivityC is built under an ActivityRetainedC and
   * inherits its bindings.
   */
  @dagger.Module(
      subcomponents = BaseApplication_HiltComponents.ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Included by ApplicationC, so services sit directly under the root and see no activity-level
   * bindings.
   */
  @dagger.Module(
      subcomponents = BaseApplication_HiltComponents.ServiceC.class
  )
  interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  /**
   * Included by ActivityC, making ViewC a child of the activity component.
   */
  @dagger.Module(
      subcomponents = BaseApplication_HiltComponents.ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Included by FragmentC, making ViewWithFragmentC a child of the fragment component.
   */
  @dagger.Module(
      subcomponents = BaseApplication_HiltComponents.ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Declares no modules, so a view injected here gets only what ActivityC and its ancestors
   * provide, and no fragment-level bindings.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    abstract interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Declares no modules of its own; it inherits FragmentC's bindings and those of every ancestor.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent, GeneratedComponent {
    @Subcomponent.Builder
    abstract interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Declares no modules and injects no app class, so it offers only ApplicationC's bindings.
   */
  @Subcomponent
  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent {
    @Subcomponent.Builder
    abstract interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Included by ActivityC, so each FragmentC is built under an activity component.
   */
  @dagger.Module(
      subcomponents = BaseApplication_HiltComponents.FragmentC.class
  )
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * MainModule is installed at this level, so its bindings reach MainActivity and the fragments
   * and views beneath, but not receivers or services. Both view-model factory modules appear here
   * and again in FragmentC, which supplies activity-level and fragment-level factories.
   */
  @Subcomponent(modules = {
      FragmentCBuilderModule.class,
      ViewCBuilderModule.class,
      DefaultViewModelFactories.ActivityModule.class,
      HiltWrapper_ActivityModule.class,
      MainModule.class,
      ViewModelFactoryModules.ActivityModule.class
  })
  public abstract static class ActivityC implements ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent, MainActivity_GeneratedInjector {
    @Subcomponent.Builder
    abstract interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Each fragment whose injector interface is listed below gets its members from this component.
   * That includes everything from ActivityC, ActivityRetainedC and ApplicationC.
   */
  @Subcomponent(modules = {
      ViewWithFragmentCBuilderModule.class,
      DefaultViewModelFactories.FragmentModule.class,
      ViewModelFactoryModules.FragmentModule.class
  })
  public abstract static class FragmentC implements FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent,
      MainFragment_GeneratedInjector,
      PassCodeFragment_GeneratedInjector, FullImageFragment_GeneratedInjector,
      NoteFragment_GeneratedInjector, DrawNoteFragment_GeneratedInjector,
      RecordFragment_GeneratedInjector, ChooseStyleFragment_GeneratedInjector,
      NoteSettingsFragment_GeneratedInjector, NoteColorFragment_GeneratedInjector,
      ChooseLabelFragment_GeneratedInjector, ReminderFragment_GeneratedInjector,
      SettingFragment_GeneratedInjector, ShowOwlFragment_GeneratedInjector,
      NoteViewFragment_GeneratedInjector,
      ChangePassCodeFragment_GeneratedInjector, CreatePassCodeFragment_GeneratedInjector,
      EnterPassCodeFragment_GeneratedInjector, ForgotPassCodeFragment_GeneratedInjector,
      YourPasscodeFragment_GeneratedInjector, SplashFragment_GeneratedInjector {
    @Subcomponent.Builder
    abstract interface Builder extends FragmentComponentBuilder {
    }
  }
}
