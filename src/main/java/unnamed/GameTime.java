package unnamed;

/** One market of get_games; times as "hh:mm a". */
public class GameTime {
    public Integer id;
    public String name;
    public String openTime;
    public String closeTime;
    public boolean closeSessionOnly;

    /**
     * getEndTime returns closeTime unchanged, in the same "hh:mm a" form.
     */
    public String getEndTime() { return closeTime; }
}
