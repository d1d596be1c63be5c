package com.epam.yplugin.impex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * ImpexCommandHandler picks import or validation by the NAME of the command that ran it: the commands plugin.xml
 * binds to it must carry exactly the names of the two message keys, or the handler only warns "not supported".
 */
class ImpexCommandNamesTest {

    @Test
    void handlerCommandsAreNamedAsTheHandlerDispatches() throws Exception {
        Document plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("plugin.xml"));
        Map<String, String> commandNames = new HashMap<>();
        NodeList commands = plugin.getElementsByTagName("command");
        for (int i = 0; i < commands.getLength(); i++) {
            Element command = (Element) commands.item(i);
            if (command.hasAttribute("name")) {
                commandNames.put(command.getAttribute("id"), command.getAttribute("name"));
            }
        }
        Set<String> handled = new HashSet<>();
        NodeList handlers = plugin.getElementsByTagName("handler");
        for (int i = 0; i < handlers.getLength(); i++) {
            Element handler = (Element) handlers.item(i);
            if (ImpexCommandHandler.class.getName().equals(handler.getAttribute("class"))) {
                handled.add(commandNames.get(handler.getAttribute("commandId")));
            }
        }
        assertEquals(Set.of(HybrisCommandMessages.CommandName_ImpexImport,
                HybrisCommandMessages.CommandName_ImpexValidation), handled);
    }
}
