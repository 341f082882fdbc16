/*
 * Cycles a scoreboard title through a list of strings, stepping once per interval for a
 * PlayerScoreboard. nextTitle is polled repeatedly: each call deducts 50 ms from timeLeft and,
 * when it reaches zero, moves to the next title, wrapping to the first, then restarts the
 * countdown. Reads fall back to an empty string instead of throwing when a title is missing or
 * null.
 */
package com.evvalia.core.utils.bukkit.resources.scoreboard;

import com.evvalia.plugins.platform.bukkit.resources.scoreboard.api.Scoreboard;
import com.evvalia.plugins.platform.bukkit.resources.scoreboard.api.ScoreboardDisplay;

import lombok.Getter;
import lombok.Setter;

import java.util.ArrayList;
import java.util.List;

@Getter
public class AnimatedTitle implements ScoreboardDisplay {
    private final double interval;

    @Setter
    private PlayerScoreboard board;

    private int currentIndex;
    private long timeLeft;
    @Setter
    private List<String> titles;

    public AnimatedTitle(double interval, List<String> titles) {
        // Empty input leaves a static title that reads as an empty string.
        if (titles == null || titles.isEmpty()) {
            titles = new ArrayList<>();
        }
        this.interval = interval;
        this.titles = titles;
        // -1 marks an animated title not yet shown; getCurrentTitle turns it into 0.
        this.currentIndex = this.isAnimated() ? -1 : 0;
        this.timeLeft = this.isAnimated() ? toMillis(interval) : -1;
    }

    public Scoreboard getScoreboard() {
        return getBoard();
    }

    public static AnimatedTitle copyOf(ScoreboardDisplay display) {
        return new AnimatedTitle(display.getInterval(), display.getTitles());
    }

    /**
     * An out-of-range index, e.g. on an empty list or after setTitles shortens the list without
     * resetting the index, lands in the catch and yields an empty string.
     */
    public String getCurrentTitle() {
        if (this.currentIndex == -1)
            this.currentIndex = 0;
        try {
            String text = titles.get(currentIndex);
            if (text == null)
                return "";
            return text;
        } catch (Exception e) {
            return "";
        }
    }

    public boolean isAnimated() {
        if (this.titles == null)
            return false;
        return !this.titles.isEmpty() && this.titles.size() >= 2 && this.interval > 0;
    }

    public void resetTimer(double seconds) {
        this.timeLeft = toMillis(seconds);
    }

    /**
     * Unlike AnimatedLine.advance there is no forced step; with interval 0.5 (500 ms) the title
     * changes every 10th call. Any exception during the step falls back to the current title.
     */
    public synchronized String nextTitle() {
        try {
            if (!this.isAnimated())
                return getCurrentTitle();
            this.timeLeft = Math.max(0, this.timeLeft - 50);
            if (this.timeLeft > 0)
                return getCurrentTitle();
            this.timeLeft = toMillis(this.interval);
            // Both expressions evaluate to currentIndex + 1: advance to the next title or wrap to the first
            if ((this.currentIndex ^ 0x1) + 2 * (this.currentIndex & 0x1) < this.titles.size()) {
                this.currentIndex = this.currentIndex - ~0x1 - 0x1;
            } else {
                // Past the last title, e.g. index 1 of 2, the next value 2 is out of range, so the
                // cycle restarts at 0.
                this.currentIndex = 0;
            }
            return getCurrentTitle();
        } catch (Exception e) {
            return getCurrentTitle();
        }
    }

    private long toMillis(double seconds) {
        return (long) (seconds * 1000);
    }
}
