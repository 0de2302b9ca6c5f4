package ralretia.tech.pinit.ui.note.setting.reminder;

/**
 * Entry point through which ReminderFragment's injected members are assigned in place.
 */
public interface ReminderFragment_GeneratedInjector {
  void injectReminderFragment(ReminderFragment reminderFragment);
}
