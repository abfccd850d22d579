/*
 * Stand-in for AndDown, the native markdown library that no registry here serves: it hands the
 * markdown on to commonmark-java and returns the HTML.
 */
package com.commonsware.cwac.anddown;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

public class AndDown {

    public String markdownToHtml(String markdown) {
        return HtmlRenderer.builder().build().render(Parser.builder().build().parse(markdown));
    }
}
