package item;

/**
 * One entry of the device's log list.
 */
public class Item {
}
