package com.meltevel.developer.myschool;

/**
 * The school's photo gallery page for the picked child, shown as Attendance shows its page.
 */
public class Gallery extends Attendance {
    @Override
    String page() {
        // Only the file name differs. The address becomes that base plus
        // "gallery.php?pid=...&type=...&sid=1".
        return "gallery.php";
    }
}
