package unnamed;

public final class RequestParams {
    public TimeWindow window;
    public Trigger trigger;
    public Integer minHour;
    public Integer maxHour;
    public LanguagePair schedule;
    public Integer minMinute;
    public Integer maxMinute;
}
