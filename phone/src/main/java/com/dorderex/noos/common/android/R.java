package com.dorderex.noos.common.android;

public final class R {
    public R() {
    }

    public static final class anim {
        public anim() {
        }
    }

    public static final class attr {
        public attr() {
        }
    }

    public static final class bool {
        public bool() {
        }
    }

    public static final class color {
        public color() {
        }
    }

    public static final class dimen {
        public dimen() {
        }
    }

    public static final class drawable {
        public drawable() {
        }
    }

    public static final class id {
        public id() {
        }
    }

    public static final class integer {
        public integer() {
        }
    }

    public static final class layout {
        public layout() {
        }
    }

    public static final class string {
        public string() {
        }
    }

    public static final class style {
        public style() {
        }
    }

    public static final class styleable {
        public static int[] ActionBar;
        public static int[] ActionBarLayout;
        public static int[] ActionMenuItemView;
        public static int[] ActionMenuView;
        public static int[] ActionMode;
        public static int[] ActivityChooserView;
        public static int[] AlertDialog;
        public static int[] AnimatedStateListDrawableCompat;
        public static int[] AnimatedStateListDrawableItem;
        public static int[] AnimatedStateListDrawableTransition;
        public static int[] AppCompatImageView;
        public static int[] AppCompatSeekBar;
        public static int[] AppCompatTextHelper;
        public static int[] AppCompatTextView;
        public static int[] AppCompatTheme;
        public static int[] ButtonBarLayout;
        public static int[] ColorStateListItem;
        public static int[] CompoundButton;
        public static int[] CoordinatorLayout;
        public static int[] CoordinatorLayout_Layout;
        public static int[] DrawerArrowToggle;
        public static int[] FontFamily;
        public static int[] FontFamilyFont;
        public static int[] GradientColor;
        public static int[] GradientColorItem;
        public static int[] LinearLayoutCompat;
        public static int[] LinearLayoutCompat_Layout;
        public static int[] ListPopupWindow;
        public static int[] MenuGroup;
        public static int[] MenuItem;
        public static int[] MenuView;
        public static int[] PopupWindow;
        public static int[] PopupWindowBackgroundState;
        public static int[] RecycleListView;
        public static int[] SearchView;
        public static int[] Spinner;
        public static int[] StateListDrawable;
        public static int[] StateListDrawableItem;
        public static int[] SwitchCompat;
        public static int[] TextAppearance;
        public static int[] Toolbar;
        public static int[] View;
        public static int[] ViewBackgroundHelper;
        public static int[] ViewStubCompat;

        static {
            ActionBar = new int[]{2130968683, 2130968690, 2130968691, 2130968985, 2130968986, 2130968987, 2130968988, 2130968989, 2130968990, 2130969035, 2130969089, 2130969090, 2130969143, 2130969327, 2130969336, 2130969345, 2130969346, 2130969354, 2130969375, 2130969404, 2130969537, 2130969683, 2130969768, 2130969798, 2130969799, 2130969961, 2130969965, 2130970099, 2130970113};
            ActionBarLayout = new int[]{16842931};
            ActionMenuItemView = new int[]{16843071};
            ActionMenuView = new int[0];
            ActionMode = new int[]{2130968683, 2130968690, 2130968894, 2130969327, 2130969965, 2130970113};
            ActivityChooserView = new int[]{2130969179, 2130969382};
            AlertDialog = new int[]{16842994, 2130968799, 2130968802, 2130969525, 2130969526, 2130969679, 2130969896, 2130969905};
            AnimatedStateListDrawableCompat = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
            AnimatedStateListDrawableItem = new int[]{16842960, 16843161};
            AnimatedStateListDrawableTransition = new int[]{16843161, 16843849, 16843850, 16843851};
            AppCompatImageView = new int[]{16843033, 2130969929, 2130970096, 2130970097};
            AppCompatSeekBar = new int[]{16843074, 2130970090, 2130970091, 2130970092};
            AppCompatTextHelper = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
            AppCompatTextView = new int[]{16842804, 2130968676, 2130968677, 2130968678, 2130968679, 2130968680, 2130969107, 2130969108, 2130969109, 2130969110, 2130969112, 2130969113, 2130969114, 2130969115, 2130969150, 2130969225, 2130969262, 2130969272, 2130969433, 2130969516, 2130970019, 2130970068};
            AppCompatTheme = new int[]{16842839, 16842926, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968611, 2130968612, 2130968613, 2130968614, 2130968615, 2130968617, 2130968618, 2130968632, 2130968645, 2130968646, 2130968647, 2130968648, 2130968674, 2130968741, 2130968791, 2130968792, 2130968793, 2130968794, 2130968795, 2130968804, 2130968805, 2130968831, 2130968843, 2130968907, 2130968908, 2130968909, 2130968911, 2130968912, 2130968913, 2130968914, 2130968939, 2130968941, 2130968963, 2130969004, 2130969071, 2130969076, 2130969077, 2130969092, 2130969097, 2130969130, 2130969131, 2130969135, 2130969136, 2130969138, 2130969345, 2130969371, 2130969521, 2130969522, 2130969523, 2130969524, 2130969527, 2130969528, 2130969529, 2130969530, 2130969531, 2130969532, 2130969533, 2130969534, 2130969535, 2130969721, 2130969722, 2130969723, 2130969767, 2130969769, 2130969806, 2130969811, 2130969812, 2130969813, 2130969837, 2130969845, 2130969847, 2130969848, 2130969916, 2130969917, 2130969979, 2130970042, 2130970044, 2130970045, 2130970046, 2130970048, 2130970049, 2130970050, 2130970051, 2130970057, 2130970058, 2130970116, 2130970117, 2130970125, 2130970126, 2130970179, 2130970196, 2130970197, 2130970198, 2130970199, 2130970200, 2130970201, 2130970202, 2130970203, 2130970204, 2130970205};
            ButtonBarLayout = new int[]{2130968653};
            ColorStateListItem = new int[]{16843173, 16843551, 16844359, 2130968654, 2130969428};
            CompoundButton = new int[]{16843015, 2130968796, 2130968806, 2130968807};
            CoordinatorLayout = new int[]{2130969427, 2130969948};
            CoordinatorLayout_Layout = new int[]{16842931, 2130969443, 2130969444, 2130969445, 2130969493, 2130969503, 2130969504};
            DrawerArrowToggle = new int[]{2130968667, 2130968668, 2130968711, 2130968906, 2130969111, 2130969279, 2130969915, 2130970071};
            FontFamily = new int[]{2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270};
            FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969261, 2130969271, 2130969272, 2130969273, 2130970158};
            GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
            GradientColorItem = new int[]{16843173, 16844052};
            LinearLayoutCompat = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130969090, 2130969095, 2130969607, 2130969890};
            LinearLayoutCompat_Layout = new int[]{16842931, 16842996, 16842997, 16843137};
            ListPopupWindow = new int[]{16843436, 16843437};
            MenuGroup = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
            MenuItem = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968598, 2130968619, 2130968621, 2130968655, 2130968984, 2130969363, 2130969364, 2130969698, 2130969888, 2130970128};
            MenuView = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969792, 2130969955};
            PopupWindow = new int[]{16843126, 16843465, 2130969710};
            PopupWindowBackgroundState = new int[]{2130969939};
            RecycleListView = new int[]{2130969712, 2130969719};
            SearchView = new int[]{16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968659, 2130968660, 2130968675, 2130968682, 2130968692, 2130968887, 2130968976, 2130969052, 2130969281, 2130969287, 2130969335, 2130969365, 2130969439, 2130969800, 2130969801, 2130969834, 2130969835, 2130969836, 2130969960, 2130969969, 2130970170, 2130970181};
            Spinner = new int[]{16842930, 16843126, 16843131, 16843362, 2130969768};
            StateListDrawable = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
            StateListDrawableItem = new int[]{16843161};
            SwitchCompat = new int[]{16843044, 16843045, 16843074, 2130969895, 2130969928, 2130969975, 2130969976, 2130969980, 2130970082, 2130970083, 2130970084, 2130970136, 2130970148, 2130970149};
            TextAppearance = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969262, 2130969272, 2130970019, 2130970068};
            Toolbar = new int[]{16842927, 16843072, 2130968797, 2130968895, 2130968896, 2130968985, 2130968986, 2130968987, 2130968988, 2130968989, 2130968990, 2130969537, 2130969539, 2130969599, 2130969608, 2130969680, 2130969681, 2130969768, 2130969961, 2130969963, 2130969964, 2130970099, 2130970103, 2130970104, 2130970105, 2130970106, 2130970107, 2130970108, 2130970110, 2130970111};
            View = new int[]{16842752, 16842970, 2130969714, 2130969717, 2130970070};
            ViewBackgroundHelper = new int[]{16842964, 2130968692, 2130968693};
            ViewStubCompat = new int[]{16842960, 16842994, 16842995};
        }

        public styleable() {
        }
    }
}
