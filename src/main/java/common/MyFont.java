/*
 * Keeps a static table of selectable fonts, built once by `init`, and looks fonts up by integer
 * id. Each font creates its `Typeface` on first use. For the bundled font this reads from app
 * assets, so the application context must already exist.
 */
package common;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**可选字体
 */
public class MyFont {
    public static final int FONT_SYSTEM = 0; // 系统字体
    public static final int FONT_FZLTH = 1; // 方正兰亭黑

    /**
     * Returned as-is by `getTotalFonts`, so callers share this live list.
     */
    private static ArrayList<MyFont> totalFonts = new ArrayList<>();

    /**
     * Keyed by the id as a string, so id 1 is stored under "1".
     */
    private static HashMap<String, MyFont> fontMap = new HashMap<>();

    public static void init(){
        // The emptiness check keeps repeated `init` calls from adding duplicate entries.
        if(totalFonts.isEmpty()){
            addFont(FONT_SYSTEM, "系统默认");
            addFont(FONT_FZLTH, "方正兰亭黑");
        }
    }

    private static void addFont(int id, String name){
        MyFont font = new MyFont(id, name);
        totalFonts.add(font);
        fontMap.put(String.valueOf(id), font);
    }

    public static MyFont getFont(int id){
        return fontMap.get(String.valueOf(id));
    }

    public static List<MyFont> getTotalFonts(){
       return totalFonts;
    }

    private int id;
    private String name;

    private Typeface typeface;

    public MyFont(int id, String name){
        this.id = id;
        this.name = name;
    }

    public Typeface getTypeface() {
        // The result is cached after the first call. An id outside both cases leaves it null, so
        // null is returned and creation is retried on every call.
        if(typeface == null){
            switch (id){
                case FONT_SYSTEM:
                    typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
                    break;
                case FONT_FZLTH:
                    typeface = Typeface.createFromAsset(MyApp.getContext().getAssets(), "fonts/fzlth.ttf");
                    break;
            }
        }
        return typeface;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
