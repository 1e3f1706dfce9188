/*
 * Holds a styleable array of six attribute ids and the index constants that locate each attribute
 * in it.
 */
package android.support.v7.e;

public final class a_2
{
    public static final class a_3
    {
        public static final int[] RecyclerView = { 16842948, 16842993, 2130903204, 2130903247, 2130903261, 2130903267 };
        /**
         * Each constant is a position in RecyclerView, so orientation at 0 reads that array's
         * first id.
         */
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_reverseLayout = 3;
        public static final int RecyclerView_spanCount = 4;
        public static final int RecyclerView_stackFromEnd = 5;
    }
}
