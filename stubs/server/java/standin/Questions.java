/*
 * Part of the stand-in for the app's game server, which can't be had here; written for this
 * app's tests and start command. Makes four-choice questions from the stand-in's titles: the
 * right choice is taken from the title itself, the three wrong ones from other titles.
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

class Questions {

    // A question before it gets its ids: the text, the title it is about and its choices
    static class Made {
        final String question;
        final String movie;
        final String right;
        final List<String> wrong;

        Made(String question, String movie, String right, List<String> wrong) {
            this.question = question;
            this.movie = movie;
            this.right = right;
            this.wrong = wrong;
        }
    }

    private final List<MovieDb.Title> titles;
    private final Random random = new Random();

    Questions(List<MovieDb.Title> titles) {
        this.titles = titles;
    }

    // A question about a title picked at random
    Made make() {
        return make(titles.get(random.nextInt(titles.size())));
    }

    // count questions about different titles
    List<Made> make(int count) {
        List<MovieDb.Title> picked = new ArrayList<>(titles);
        Collections.shuffle(picked, random);
        List<Made> made = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            made.add(make(picked.get(i % picked.size())));
        }
        return made;
    }

    private Made make(MovieDb.Title t) {
        int kind = random.nextInt(t.tv ? 2 : 3);
        if (kind == 0) {
            String question = t.tv ? "In which year did " + t.title + " first air?"
                    : "In which year was " + t.title + " released?";
            return new Made(question, t.title, String.valueOf(t.year()), otherYears(t.year()));
        }
        if (t.tv) {
            return new Made("Which network aired " + t.title + "?", t.title,
                    join(t.makers), otherMakers(t));
        }
        if (kind == 1) {
            return new Made("Who directed " + t.title + "?", t.title, join(t.makers), otherMakers(t));
        }
        String director = t.makers.get(random.nextInt(t.makers.size()));
        return new Made("Which of these movies did " + director + " direct?", t.title, t.title,
                notBy(director));
    }

    // Three years near the right one
    private List<String> otherYears(int year) {
        Set<String> years = new LinkedHashSet<>();
        while (years.size() < 3) {
            int offset = random.nextInt(15) - 7;
            if (offset != 0) years.add(String.valueOf(year + offset));
        }
        return new ArrayList<>(years);
    }

    // Three directors (networks for TV) of titles that share none with t
    private List<String> otherMakers(MovieDb.Title t) {
        Set<String> others = new LinkedHashSet<>();
        for (MovieDb.Title other : titles) {
            if (other.tv == t.tv && Collections.disjoint(other.makers, t.makers)) {
                others.add(join(other.makers));
            }
        }
        return pickThree(new ArrayList<>(others));
    }

    // Three movie titles the director had no hand in
    private List<String> notBy(String director) {
        List<String> others = new ArrayList<>();
        for (MovieDb.Title other : titles) {
            if (!other.tv && !other.makers.contains(director)) others.add(other.title);
        }
        return pickThree(others);
    }

    private List<String> pickThree(List<String> from) {
        Collections.shuffle(from, random);
        return new ArrayList<>(from.subList(0, 3));
    }

    private static String join(List<String> names) {
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            if (sb.length() > 0) sb.append(" & ");
            sb.append(name);
        }
        return sb.toString();
    }
}
