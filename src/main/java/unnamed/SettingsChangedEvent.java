package unnamed;

/**
 * Posted (EventBus) when app settings change, such as the ad-free/pro state; pages re-read the
 * preferences they depend on.
 */
public class SettingsChangedEvent {
}
