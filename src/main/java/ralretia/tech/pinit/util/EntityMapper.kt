package ralretia.tech.pinit.util

/**
 * Convert between Entity objects and DomainModel objects
 */
interface EntityMapper<Entity, DomainModel> {

    /**
     * Implementations convert in both directions between an entity and its domain model.
     */
    fun mapFromEntity(entity: Entity): DomainModel

    fun mapToEntity(domainModel: DomainModel): Entity

}
