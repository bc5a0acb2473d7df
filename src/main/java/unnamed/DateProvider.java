package unnamed;

import java.time.LocalDate;

import kotlin.jvm.functions.Function0;

/** Today's date in the device's zone, as yyyy-MM-dd; TrafficStats rolls its daily counts over when it changes. */
public class DateProvider implements Function0<String> {
    public final int id;

    public DateProvider(int id) {
        this.id = id;
    }

    @Override
    public String invoke() {
        return LocalDate.now().toString();
    }
}
