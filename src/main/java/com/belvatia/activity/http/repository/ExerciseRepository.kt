/*
 * Offers two suspend lookups of edition info through one lazily created shared instance, each
 * passed through the base class's request wrapper.
 */
package com.belvatia.activity.http.repository

import com.belvatia.activity.data.model.Resource
import com.belvatia.activity.data.model.exercise.EditionInfo
import com.belvatia.activity.web.api.EditionApi

class ExerciseRepository: BaseRepository<EditionApi>() {
    companion object {
        val instance : ExerciseRepository by lazy {ExerciseRepository()}
    }

    suspend fun getEditionInfo(subject: Int): Resource<EditionInfo> = request {
        api.getEditionInfo(subject)
    }

    /**
     * Takes no subject; it reads a separate book-list endpoint but returns the same EditionInfo
     * type.
     */
    suspend fun getPractiseEditionInfo(): Resource<EditionInfo> = request {
        api.getLianziBookList()
    }
}
