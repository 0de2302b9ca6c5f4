package ralretia.tech.pinit;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "owl.notes.notepad.notesappforandroid.notepadappforandroidfree";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 11;

  public static final String VERSION_NAME = "1.0.10";
}
