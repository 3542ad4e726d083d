/*
 * Loads a UTF-8 text resource into a list of logical rows and answers row, column and cell queries
 * on it, treating tab as the field separator. The constructor does all the reading, joining
 * physical lines while a row holds an odd number of double quotes. Every query then splits the
 * stored strings on demand, and the column count is taken from the first row alone.
 */
package alvodor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * <className>:     CsvUtil<br>
 * <comment>:       读取CSV文件的工具类
 */
public class CsvUtil {

    private BufferedReader reader = null;
    private List rows = new ArrayList();

    public CsvUtil() {
        //默认构造函数
    }

    //构造函数，供初始化使用
    public CsvUtil(String source) throws IOException {
        // The source is resolved by Class.getResourceAsStream, relative to this class's package
        // unless it starts with a slash; a missing resource yields null and building the reader
        // then fails.
        InputStream input = CsvUtil.class.getResourceAsStream(source);
        //对CSV解析，将一行文件放入一个元素中
        reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
        String line = "";
        while ((line = reader.readLine()) != null) {
            String item = line;
            //CSV中有单元格以换行分开，将其合并起来，避免解析出错：引号未闭合时才与下一行合并
            while (item.chars().filter(ch -> ch == '"').count() % 2 != 0) {
                String next = reader.readLine();
                if (next == null) {
                    break;
                }
                item = item + next;
            }
            rows.add(item);
        }
    }

    //返回解析后的整个列表
    public List getList() {
        return rows;
    }

    //返回行数
    public int getRowNum() {
        return rows.size();
    }

    //返回列数
    public int getColNum() {
        // An empty list gives 0; a first row containing tabs gives its field count, so a\tb\tc
        // gives 3; a non-blank first row without tabs gives 1; a blank first row gives 0.
        if (!rows.toString().equals("[]")) {
            //默认CSV和TSV不同时具备
            if (rows.get(0).toString().contains("\t")) {
                return rows.get(0).toString().split("\t").length;
            } else if (rows.get(0).toString().trim().length() != 0) {
                return 1;
            }
        }
        return 0;
    }

    //返回某一行的数据：在csv文件中表现为一行数据
    public String getRow(int row) {
        if (rows.size() != 0) {
            // An out-of-range index on a non-empty list throws rather than returning null.
            return (String) rows.get(row);
        } else {
            return null;
        }
    }

    //返回某一列的数据：在csv文件中表现为数个以逗号分隔的数据
    public String getCol(int col) {
        if (getColNum() == 0) {
            return null;
        } else {
            StringBuffer sb = new StringBuffer();
            String str = "";
            int colNum = getColNum();
            if (colNum > 1) {
                for (Object obj : rows) {
                    str = obj.toString();
                    // Fields are split on tabs; a row with fewer than col+1 fields throws
                    // ArrayIndexOutOfBoundsException.
                    sb = sb.append(str.split("\t")[col] + ",");
                }
            } else {
                for (Object obj : rows) {
                    str = obj.toString();
                    sb = sb.append(str + ",");
                }
            }
            str = sb.toString();
            // Removes the trailing comma, so rows a\tb and c\td with column 1 yield b,d.
            str = str.substring(0, str.length() - 1);
            return str;
        }
    }

    //返回指定单元格的字符串
    public String getString(int row, int col) {
        String s = null;
        try {
            //如果该CSV列数大于1，则按制表符分隔
            if (getColNum() > 1) {
                s = rows.get(row).toString().split("\t")[col];
            } else if (getColNum() == 1) {
                s = rows.get(row).toString();
            } else {
                s = null;
            }
        } catch (Exception e) {
            // Any failure, including an out-of-range row or column, yields null instead of throwing.
            s = null;
        }
        return s;
    }

    //关闭CSV文件
    public void CsvClose() throws IOException {
        // Requires an instance built with the source constructor, because the default constructor
        // leaves reader null.
        reader.close();
    }

    public void run(String source) throws IOException {
        CsvUtil csv = new CsvUtil(source);
        // Reads columns 0 to 6 of every row; cells past the end of a short row come back null
        // instead of throwing.
        for (int i = 0; i < csv.getRowNum(); i++) {
            csv.getString(i, 0);
            csv.getString(i, 1);
            csv.getString(i, 2);
            csv.getString(i, 3);
            csv.getString(i, 4);
            csv.getString(i, 5);
            csv.getString(i, 6);
        }
        csv.CsvClose();
    }

    public static void main(String[] args) throws IOException {
        //测试代码区
        CsvUtil csv = new CsvUtil();
        csv.run(args[0]);
    }
}
