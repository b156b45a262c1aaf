/*
 * Orders UrlMatch objects by ascending start; when starts are equal the match with the larger end
 * comes first, so the longer of two matches beginning together sorts ahead.
 */
package ixtavex.android.linkify;

import java.util.Comparator;

/**
 * Sorts matches by start index; ties go to the longer one.
 */
final class UrlMatchComparator
    implements Comparator<UrlMatch>
{

    @Override
    public final boolean equals(Object o)
    {
        return false;
    }

    @Override
    public final int compare(UrlMatch one, UrlMatch two)
    {
        int int4;
        if(one.start < two.start) {
            int4 = -1;
        } else if(one.start > two.start) {
            int4 = 1;
        } else if(one.end < two.end) {
            int4 = 1;
        } else if(one.end > two.end) {
            int4 = -1;
        } else {
            int4 = 0;
        }
        return int4;
    }
    UrlMatchComparator()
    {
    }
}
