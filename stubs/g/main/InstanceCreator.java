package g.main;

/** Stand-in: the settings library's factory. */
public interface InstanceCreator {

    <T> T create(Class<T> clazz);
}
