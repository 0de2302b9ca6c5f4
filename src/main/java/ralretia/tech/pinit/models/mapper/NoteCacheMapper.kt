/*
 * Converts notes between the cached entity and the domain Note. Most fields pass straight across,
 * but labels go through LabelCacheMapper, and isOwl changes between an integer flag and a Boolean.
 * Room for the list helpers, which apply the single-item mapping to each element in order.
 */
package ralretia.tech.pinit.models.mapper

import javax.inject.Inject
import ralretia.tech.pinit.models.cache.NoteCacheEntity
import ralretia.tech.pinit.models.domain.Note
import ralretia.tech.pinit.util.EntityMapper

class NoteCacheMapper
@Inject
constructor(
    private val labelCacheMapper: LabelCacheMapper
)
    : EntityMapper<NoteCacheEntity, Note> {

    // Labels are the only nested values converted here; documents, checkList, images and
    // audioRecords are passed along as the entity holds them.
    override fun mapFromEntity(entity: NoteCacheEntity): Note {
        return Note(
            id = entity.id,
            createdAt = entity.createdAt,
            style = entity.style,
            title = entity.title,
            baseColor = entity.baseColor,
            color = entity.color,
            colorToolbar = entity.colorToolbar,
            labels = ArrayList(labelCacheMapper.mapFromEntities(entity.labels)),
            remindAt = entity.remindAt,
            documents = entity.documents,
            checkList = entity.checkList,
            images = entity.images,
            audioRecords = entity.audioRecords,
            modifiedAt = entity.modifiedAt,
            isOwl = entity.isOwl == 1
        )
    }

    override fun mapToEntity(domainModel: Note): NoteCacheEntity {
        return NoteCacheEntity(
            id = domainModel.id,
            createdAt = domainModel.createdAt,
            style = domainModel.style,
            title = domainModel.title,
            baseColor = domainModel.baseColor,
            color = domainModel.color,
            colorToolbar = domainModel.colorToolbar,
            labels = ArrayList(labelCacheMapper.mapToEntities(domainModel.labels)),
            remindAt = domainModel.remindAt,
            documents = domainModel.documents,
            checkList = domainModel.checkList,
            images = domainModel.images,
            audioRecords = domainModel.audioRecords,
            modifiedAt = domainModel.modifiedAt,
            isOwl = if (domainModel.isOwl) 1 else 0
        )
    }

    // Converts each entity in order; an empty list gives an empty list.
    fun mapFromEntities(entities: List<NoteCacheEntity>): List<Note> {
        return entities.map { mapFromEntity(it) }
    }

    fun mapToEntities(entities: List<Note>): List<NoteCacheEntity> {
        return entities.map { mapToEntity(it) }
    }
}
