/*
 * Keeps a static table of nine selectable themes, built once by `init` and looked up by id. It
 * maps each id to a style resource. Colors are read by applying that style to a fresh
 * `Resources.Theme` from the application context and resolving an attribute.
 */
package common;

import android.content.res.Resources;
import android.util.TypedValue;

import com.seldefen.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**可选主题
 */
public class MyTheme {

    public static final int THEME_NIGHT = 1;
    public static final int THEME_DEFAULT = 2;
    public static final int THEME_RED = 3;
    public static final int THEME_PINK = 4;
    public static final int THEME_PURPLE = 5;
    public static final int THEME_INDIGO = 6;
    public static final int THEME_TEAL = 7;
    public static final int THEME_GREEN = 8;
    public static final int THEME_ORANGE = 9;

    /**
     * `getTotalThemes` hands out this live list, in the order `init` adds themes.
     */
    private static List<MyTheme> totalThemes = new ArrayList<>();

    /**
     * Keyed by the id as a string, so `THEME_RED` (3) is stored under "3".
     */
    private static Map<String, MyTheme> themeMap = new HashMap<>();

    public static void init(){
        // Guards against duplicate entries when `init` runs more than once.
        if(totalThemes.isEmpty()){
            addTheme(THEME_NIGHT, "夜间");
            addTheme(THEME_DEFAULT, "默认");
            addTheme(THEME_RED, "红色");
            addTheme(THEME_PINK, "粉红");
            addTheme(THEME_PURPLE, "紫色");
            addTheme(THEME_INDIGO, "靛蓝");
            addTheme(THEME_TEAL, "蓝绿");
            addTheme(THEME_GREEN, "绿色");
            addTheme(THEME_ORANGE, "橙色");
        }
    }

    private static void addTheme(int id, String name){
        MyTheme theme = new MyTheme(id, name);
        totalThemes.add(theme);
        themeMap.put(String.valueOf(id), theme);
    }

    public static List<MyTheme> getTotalThemes(){
        return totalThemes;
    }

    private int id;
    private String name;

    public MyTheme(int id, String name){
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }
    public String getName() {
        return name;
    }

    public static MyTheme getTheme(int id){
        // Returns null for any id not registered by `init`, including every id before `init` has
        // run.
        return themeMap.get(String.valueOf(id));
    }

    /**
     * 返回主题
     */
    public int getThemeResId(){
        // Any id not matched below falls back to the default style.
        int theme = R.style.AppTheme_Default;

        switch (id){
            case THEME_NIGHT:
                theme = R.style.AppTheme_Night;
                break;
            case THEME_DEFAULT:
                theme = R.style.AppTheme_Default;
                break;
            case THEME_RED:
                theme = R.style.AppTheme_Red;
                break;
            case THEME_PINK:
                theme = R.style.AppTheme_Pink;
                break;
            case THEME_PURPLE:
                theme = R.style.AppTheme_Purple;
                break;
            case THEME_INDIGO:
                theme = R.style.AppTheme_Indigo;
                break;
            case THEME_TEAL:
                theme = R.style.AppTheme_Teal;
                break;
            case THEME_GREEN:
                theme = R.style.AppTheme_Green;
                break;
            case THEME_ORANGE:
                theme = R.style.AppTheme_Orange;
                break;
        }
        return theme;
    }

    /**
     * 主色
     */
    public int getMainColor(){
        return getThemeColor(R.attr.theme_main_color);
    }


    /**
     * 返回某一属性的颜色
     */
    public int getThemeColor(int resid){

        TypedValue typedValue = new TypedValue();
        // A new theme is created on each call, so the app's active theme is never changed by
        // reading a color.
        Resources.Theme theme = MyApp.getContext().getResources().newTheme();

        //在新建的主题上应用本主题的样式
        theme.applyStyle(getThemeResId(), true);
        //然后获得这个主题的某一属性的值
        theme.resolveAttribute(resid, typedValue, true);

        // For a color attribute `data` holds the ARGB int. If the attribute is missing,
        // `resolveAttribute` returns false and the untouched value 0 comes back.
        return typedValue.data;
    }

    @Override
    public String toString() {
        return name;
    }
}
