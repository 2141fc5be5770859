package timeutil;

/**
 * The value type of the config setting in {@link IntSettings}.
 */
public interface ConfigValue {
}
