/*
 * Converts labels between the cached entity and the domain Label by copying id, createdAt, name
 * and color one to one, so a round trip gives back equal values. The class is built through
 * injection, and NoteCacheMapper receives it that way to convert a note's labels.
 */
package ralretia.tech.pinit.models.mapper

import javax.inject.Inject
import ralretia.tech.pinit.models.cache.LabelCacheEntity
import ralretia.tech.pinit.models.domain.Label
import ralretia.tech.pinit.util.EntityMapper

class LabelCacheMapper
@Inject
constructor()
    : EntityMapper<LabelCacheEntity, Label> {

    override fun mapFromEntity(entity: LabelCacheEntity): Label {
        return Label(
            id = entity.id,
            createdAt = entity.createdAt,
            name = entity.name,
            color = entity.color
        )
    }

    override fun mapToEntity(domainModel: Label): LabelCacheEntity {
        return LabelCacheEntity(
            id = domainModel.id,
            createdAt = domainModel.createdAt,
            name = domainModel.name,
            color = domainModel.color
        )
    }

    // Keeps list order and length; an empty list gives an empty list.
    fun mapFromEntities(entities: List<LabelCacheEntity>): List<Label> {
        return entities.map { mapFromEntity(it) }
    }

    fun mapToEntities(entities: List<Label>): List<LabelCacheEntity> {
        return entities.map { mapToEntity(it) }
    }
}
