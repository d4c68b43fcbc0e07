package com.belvatia.activity.eventbus.event

/**
 * A section's mastered characters changed; the catalogue reloads its progress.
 */
class SectionUpdatedEvent(val sectionId: Long)
