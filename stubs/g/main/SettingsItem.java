package g.main;

/** Stand-in: the settings library's item annotation. */
public @interface SettingsItem {

    String key();

    String desc();

    String owner();
}
