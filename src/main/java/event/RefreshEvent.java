package event;

/** Posted after an invitation code is bound and the balance credited, so that open screens reload. */
public class RefreshEvent {
}
