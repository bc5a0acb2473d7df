package unnamed;

/** The entry of the plain chat without an assistant preset (AssistantPresets.legacyPresets). */
public final class PresetEntry {
}
