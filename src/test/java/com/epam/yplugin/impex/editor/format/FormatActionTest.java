/*
 * Runs FormatAction on a Document that it reaches through JDK dynamic proxies of ITextEditor and
 * IDocumentProvider, then compares the whole reformatted text.
 */
package com.epam.yplugin.impex.editor.format;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;

import org.eclipse.jface.text.Document;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.Test;

/** Format: each block's ';' columns padded to the widest cell of that block. */
class FormatActionTest {

  /**
   * The proxies answer only getDocumentProvider and getDocument, and every other call returns
   * null. Each block is aligned on its own.
   */
  private static ITextEditor editorOn(Document document) {
    IDocumentProvider provider = (IDocumentProvider) Proxy.newProxyInstance(IDocumentProvider.class.getClassLoader(),
        new Class<?>[] {IDocumentProvider.class}, (proxy, method, args) -> "getDocument".equals(method.getName()) ? document : null);
    return (ITextEditor) Proxy.newProxyInstance(ITextEditor.class.getClassLoader(), new Class<?>[] {ITextEditor.class},
        (proxy, method, args) -> "getDocumentProvider".equals(method.getName()) ? provider : null);
  }

  @Test
  void blocksAreAlignedEachOnItsOwn() {
    Document document = new Document("INSERT Product;code;name\n;p-1;Shirt\n;p-22; Blue jeans \n"
        + "REMOVE Unit;code\n;pieces\n");
    FormatAction action = new FormatAction();
    action.setActiveEditor(null, editorOn(document));
    action.run(null);
    // Cells are joined by " ; " and padded to the widest trimmed cell of their column within the
    // block, plus one space. For example, "Blue jeans" is 10 characters, so "name" becomes 11
    // characters wide, and the rows' empty first cell becomes 15 spaces, the width of "INSERT
    // Product" plus one.
    assertEquals("INSERT Product ; code ; name       \n"
        + "               ; p-1  ; Shirt      \n"
        + "               ; p-22 ; Blue jeans \n"
        + "REMOVE Unit ; code   \n"
        + "            ; pieces \n", document.get());
  }
}
