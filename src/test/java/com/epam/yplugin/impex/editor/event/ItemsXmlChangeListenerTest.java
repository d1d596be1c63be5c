/*
 * Feeds ItemsXmlChangeListener one mocked resource-change event whose delta holds a single file,
 * and uses a static mock of TypeSystemJobsScheduler to record whether scheduleItemsSearch was
 * called. An added items.xml triggers a rescan, and so does a content change. A marker-only change
 * does not, and neither does a file whose name is not an items.xml.
 */
package com.epam.yplugin.impex.editor.event;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.epam.yplugin.typesystem.TypeSystemJobsScheduler;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

/** The type system is rescanned when an items.xml appears or its content changes, and only then. */
class ItemsXmlChangeListenerTest {

  /**
   * The delta's accept(visitor) is answered by calling visit on that same delta, so the listener's
   * visitor sees exactly this one file, with the given kind and flags.
   */
  private static boolean rescans(String fileName, int kind, int flags) throws Exception {
    IResource file = mock(IResource.class);
    when(file.getType()).thenReturn(IResource.FILE);
    when(file.getName()).thenReturn(fileName);
    IResourceDelta delta = mock(IResourceDelta.class);
    when(delta.getResource()).thenReturn(file);
    when(delta.getKind()).thenReturn(kind);
    when(delta.getFlags()).thenReturn(flags);
    Mockito.doAnswer(call -> ((IResourceDeltaVisitor) call.getArgument(0)).visit(delta)).when(delta)
        .accept(Mockito.any(IResourceDeltaVisitor.class));
    IResourceChangeEvent event = mock(IResourceChangeEvent.class);
    when(event.getDelta()).thenReturn(delta);
    // A one-element array lets the lambda record the call.
    boolean[] scheduled = {false};
    // The static mock must stay open while the listener runs. Closing it at the end of the try
    // block restores the real scheduler for other tests.
    try (MockedStatic<TypeSystemJobsScheduler> scheduler = mockStatic(TypeSystemJobsScheduler.class)) {
      scheduler.when(TypeSystemJobsScheduler::scheduleItemsSearch).thenAnswer(call -> scheduled[0] = true);
      new ItemsXmlChangeListener().resourceChanged(event);
    }
    return scheduled[0];
  }

  @Test
  void addedOrEditedItemsXmlRescansOtherChangesDoNot() throws Exception {
    assertTrue(rescans("core-items.xml", IResourceDelta.ADDED, 0));
    assertTrue(rescans("core-items.xml", IResourceDelta.CHANGED, IResourceDelta.CONTENT));
    assertFalse(rescans("core-items.xml", IResourceDelta.CHANGED, IResourceDelta.MARKERS));
    // An added file that only ends in ".xml" is not enough: the name must be an items.xml name.
    assertFalse(rescans("core-spring.xml", IResourceDelta.ADDED, 0));
  }
}
