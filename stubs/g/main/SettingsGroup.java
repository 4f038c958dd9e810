package g.main;

/** Stand-in: the settings library's group annotation. */
public @interface SettingsGroup {

    String group();

    String key();
}
