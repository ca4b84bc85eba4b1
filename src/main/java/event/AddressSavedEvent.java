package event;

/** Posted when an address was saved or the doll list changed, so that open lists reload. */
public class AddressSavedEvent {
}
