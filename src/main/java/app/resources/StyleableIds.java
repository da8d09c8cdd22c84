/*
 * Holds a fixed set of int arrays, one per field, each filled once in the static initializer when
 * the class is first initialized. The class has no methods and only publishes these values. Every
 * array lists its values in ascending order, and many values recur across several arrays. The
 * fields are final only as references, so array elements stay writable, and a write through one
 * field is seen by every reader of that field.
 */
package app.resources;

public final class StyleableIds {
    /**
     * Each of these blank static final fields must be assigned exactly once in the static block
     * below; dropping an assignment there, or adding a second one, fails compilation.
     */
    public final static int[] buttonAttrs;
    public final static int[] imageViewAttrs;
    public final static int[] progressBarAttrs;
    public final static int[] seekBarAttrs;
    public final static int[] linearLayoutAttrs;
    public final static int[] tabLayoutAttrs;
    public final static int[] mainAttrs;
    public final static int[] spinnerAttrs;
    public final static int[] checkBoxAttrs;
    public final static int[] radioButtonAttrs;
    public final static int[] gridLayoutAttrs;
    public final static int[] frameLayoutAttrs;
    public final static int[] themeAttrs;
    public final static int[] tabBarAttrs;
    public final static int[] chipAttrs;
    public final static int[] cardAttrs;
    public final static int[] dividerAttrs;
    public final static int[] listAttrs;
    public final static int[] searchViewAttrs;
    public final static int[] dialogAttrs;
    public final static int[] slidingPaneAttrs;
    public final static int[] sliderAttrs;
    public final static int[] textInputAttrs;
    public final static int[] textViewAttrs;
    public final static int[] toolbarAttrs;
    public final static int[] windowAttrs;

    /**
     * Shares many entries with other arrays: 2130903115 and 2130903116 also begin buttonAttrs, and
     * 2130903211 to 2130903216 also appear in dialogAttrs.
     */
    public final static int[] attrIds;

    static {
        // Assignments run in the order written here, not in field declaration order; no array
        // refers to another, so this order has no effect on the values.
        attrIds = new int[] {
                2130903115, 2130903116, 2130903117,
                2130903211, 2130903212, 2130903213,
                2130903214, 2130903215, 2130903216,
                2130903234, 2130903259, 2130903260,
                2130903287, 2130903351, 2130903352,
                2130903353, 2130903354, 2130903355,
                2130903369, 2130903374, 2130903458,
                2130903498, 2130903535, 2130903552,
                2130903553, 2130903624, 2130903627,
                2130903680, 2130903689
        };

        // toolbarAttrs and windowAttrs, like spinnerAttrs further down, hold a single value each.
        toolbarAttrs = new int[] {
                16842931
        };

        windowAttrs = new int[] {
                16843071
        };

        // Sorted like every array here: 2130903178 sits between 2130903116 and 2130903351, and a
        // new value keeps that ascending order only if it goes in at its sorted position.
        buttonAttrs = new int[] {
                2130903115, 2130903116, 2130903178,
                2130903351, 2130903627, 2130903689
        };

        // The smaller value 16842994 comes before the 2130903136 range, as ascending order
        // requires; it also appears in textInputAttrs.
        imageViewAttrs = new int[] {
                16842994, 2130903136, 2130903137,
                2130903447, 2130903448, 2130903494,
                2130903599, 2130903600
        };

        progressBarAttrs = new int[] {
                16843033, 2130903617, 2130903678, 2130903679
        };

        seekBarAttrs = new int[] {
                16843074, 2130903675, 2130903676, 2130903677
        };

        // Shares 16842960 with themeAttrs and frameLayoutAttrs, and 16842994 with imageViewAttrs.
        textInputAttrs = new int[] {
                16842960, 16842994, 16842995
        };

        // Five smaller values followed by four larger ones, all ascending; 2130903260 also appears
        // in attrIds, and 16842927 also starts dialogAttrs.
        textViewAttrs = new int[] {
                16842927, 16842948, 16843046, 16843047, 16843048,
                2130903260, 2130903262, 2130903465,
                2130903595
        };

        linearLayoutAttrs = new int[] {
                16842804, 16843117, 16843118, 16843119,
                16843120, 16843666, 16843667
        };

        // Shares 16842766, 16842960, 16843156, 16843230 and 16843231 with frameLayoutAttrs, which
        // ends with 16843232, a value missing from this array.
        themeAttrs = new int[] {
                16842754, 16842766, 16842960, 16843014, 16843156,
                16843230, 16843231, 16843233, 16843234, 16843235,
                16843236, 16843237, 16843375, 2130903055, 2130903075,
                2130903076, 2130903090, 2130903210, 2130903357, 2130903358,
                2130903502, 2130903594, 2130903694
        };

        // Holds 2130903322, 2130903332, 2130903644 and 2130903661, which are also the last four
        // values of searchViewAttrs; its first value, 16842804, also starts linearLayoutAttrs.
        tabLayoutAttrs = new int[] {
                16842804, 2130903105, 2130903106, 2130903107,
                2130903108, 2130903109, 2130903268,
                2130903269, 2130903271, 2130903272,
                2130903274, 2130903275, 2130903276, 2130903277,
                2130903288, 2130903301, 2130903322, 2130903332,
                2130903378, 2130903442, 2130903644, 2130903661
        };

        // The largest array here; its second value, 16842926, also starts tabBarAttrs, and
        // 2130903353 also appears in attrIds.
        mainAttrs = new int[] {
                16842839, 16842926, 2130903042, 2130903043, 2130903044, 2130903045, 2130903046,
                2130903047, 2130903048, 2130903049, 2130903050, 2130903051, 2130903052, 2130903053,
                2130903054, 2130903056, 2130903057, 2130903058, 2130903059, 2130903060, 2130903061,
                2130903062, 2130903063, 2130903064, 2130903065, 2130903066, 2130903067, 2130903068,
                2130903069, 2130903070, 2130903071, 2130903072, 2130903073, 2130903074, 2130903078,
                2130903081, 2130903082, 2130903083, 2130903084, 2130903104, 2130903127, 2130903129,
                2130903130, 2130903131, 2130903132, 2130903133, 2130903139, 2130903140, 2130903165,
                2130903166, 2130903182, 2130903183, 2130903184, 2130903185, 2130903186, 2130903187,
                2130903188, 2130903197, 2130903198, 2130903200, 2130903223, 2130903246, 2130903251,
                2130903252, 2130903261, 2130903263, 2130903279, 2130903280, 2130903283, 2130903284,
                2130903286, 2130903353, 2130903364, 2130903443, 2130903444, 2130903445, 2130903446,
                2130903449, 2130903450, 2130903451, 2130903452, 2130903453, 2130903454, 2130903455,
                2130903456, 2130903457, 2130903518, 2130903519, 2130903520, 2130903534, 2130903536,
                2130903560, 2130903561, 2130903562, 2130903563, 2130903582, 2130903587, 2130903589,
                2130903590, 2130903605, 2130903606, 2130903636, 2130903645, 2130903646, 2130903647,
                2130903648, 2130903649, 2130903650, 2130903651, 2130903652, 2130903658, 2130903659,
                2130903690, 2130903691, 2130903692, 2130903693, 2130903713, 2130903728, 2130903729,
                2130903730, 2130903731, 2130903732, 2130903733, 2130903734, 2130903735, 2130903736,
                2130903737
        };

        checkBoxAttrs = new int[] {
                16843016, 2130903162, 2130903163, 2130903164
        };

        radioButtonAttrs = new int[] {
                16843015, 2130903134, 2130903141, 2130903142
        };

        // Its third value, 16843074, is also the first value of seekBarAttrs.
        listAttrs = new int[] {
                16843044, 16843045, 16843074,
                2130903598, 2130903611, 2130903632,
                2130903633, 2130903637, 2130903672,
                2130903673, 2130903674, 2130903698,
                2130903699, 2130903700
        };

        slidingPaneAttrs = new int[] {
                16842752, 16842970, 2130903515, 2130903516, 2130903670
        };

        sliderAttrs = new int[] {
                16842964, 2130903118, 2130903119
        };

        searchViewAttrs = new int[] {
                16842901, 16842902, 16842903, 16842904, 16842906, 16842907,
                16843105, 16843106, 16843107, 16843108, 16843692, 16844165,
                2130903322, 2130903332, 2130903644, 2130903661
        };

        // Shares 16842927 with the start of textViewAttrs, and 2130903535 with attrIds and
        // dividerAttrs.
        dialogAttrs = new int[] {
                16842927, 16843072, 2130903135, 2130903179, 2130903180,
                2130903211, 2130903212, 2130903213, 2130903214, 2130903215,
                2130903216, 2130903458, 2130903459, 2130903461,
                2130903466, 2130903496, 2130903497, 2130903535,
                2130903624, 2130903625, 2130903626, 2130903680,
                2130903681, 2130903682, 2130903683, 2130903684,
                2130903685, 2130903686, 2130903687, 2130903688
        };

        gridLayoutAttrs = new int[] {
                16843436, 16843437
        };

        frameLayoutAttrs = new int[] {
                16842766, 16842960, 16843156, 16843230,
                16843231, 16843232
        };

        tabBarAttrs = new int[] {
                16842926, 16843052, 16843053, 16843054, 16843055,
                16843056, 16843057, 2130903550, 2130903622
        };

        // 16843126 here also appears as the second value of dividerAttrs.
        chipAttrs = new int[] {
                16843126, 16843465, 2130903512
        };

        cardAttrs = new int[] {
                2130903514, 2130903517
        };

        dividerAttrs = new int[] {
                16842930, 16843126, 16843131, 16843362, 2130903535
        };

        spinnerAttrs = new int[] {
                2130903088
        };
    }
}
