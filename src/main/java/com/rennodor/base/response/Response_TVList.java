/*
 * Gson-filled page whose list holds the rows; list stays null if the reply lacks that key. Both
 * classes are Serializable so that a page or a single row can travel in an Intent or Bundle, which
 * needs every field type to be serializable too.
 */
package com.rennodor.base.response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of tv_list.php or post_list.php.
 */
public class Response_TVList implements Serializable {
    private ArrayList<ListData> list;

    public ArrayList<ListData> getList() {
        return list;
    }

    public static class ListData implements Serializable {
        private String logNo, title, content, image, date, url;

        public String getLogNo() {
            return logNo;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getImage() {
            return image;
        }

        public String getDate() {
            return date;
        }

        public String getUrl() {
            return url;
        }
    }
}
