package processing;

/**
 * The tire-circumference table the device settings page picks from.
 */
public class Buffer {
}
