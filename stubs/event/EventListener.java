// Stand-in marker type for listeners handed to the measurement client. See README, "stubs/".
package event;

public interface EventListener {
}
