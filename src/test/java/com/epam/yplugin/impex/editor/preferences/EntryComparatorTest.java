/*
 * Wraps every category of the default CompletionProposalComputerRegistry in a CodeAssistEntry,
 * with null for the other arguments, sorts the entries with EntryComparator and checks the display
 * names come out in alphabetical order.
 */
package com.epam.yplugin.impex.editor.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.epam.yplugin.impex.editor.contentassist.proposal.CompletionProposalComputerRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** The code assist page lists the registry's proposal kinds ordered by name. */
class EntryComparatorTest {

  @Test
  void entriesAreOrderedByName() {
    List<CodeAssistEntry> entries = new ArrayList<>();
    CompletionProposalComputerRegistry.getDefault().getProposalCategories()
        .forEach(category -> entries.add(new CodeAssistEntry(null, category, null)));
    entries.sort(new EntryComparator());
    // The list has three names, so the registry must hold exactly these three categories.
    assertEquals(List.of("Header modes", "Modifiers and modifier values", "Types, attributes and macros"),
        entries.stream().map(CodeAssistEntry::getName).collect(Collectors.toList()));
  }
}
