/*
 * Prints the default XSSFilter's cleaned form of the first command-line argument.
 */
import com.netease.security.xssdefender.filter.XSSFilter;

public class FilterExample {
    public static void main(String[] args) throws Exception {
        System.out.println(new XSSFilter().getFilteredHTML(args[0]));
    }
}
