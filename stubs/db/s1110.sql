-- Stand-in for the declaration database: schema duk_loader_s1110, written from the calls of the
-- s1110 plug-in (evberia v0/v1 DbAccessImpl). The declaration in hand is current_setting('dec.id').
drop schema if exists duk_loader_s1110 cascade;
create schema duk_loader_s1110;

create sequence duk_loader_s1110.numar_inregistrare;

create table duk_loader_s1110.identificare (
	id bigint primary key,
	formular varchar not null,
	luna varchar, an varchar, an_i varchar, cui varchar, den varchar, adresa varchar, telefon varchar,
	data_I varchar, data_S varchar, d_trim varchar, d_modif varchar, caen varchar, caenE varchar,
	codPP varchar, codTT varchar, bifaAA varchar, tipBIL varchar, nume_admin varchar,
	nume_intocmit varchar, calit_intocmit varchar, nri_intocmit varchar, den_audi varchar,
	nr_audi varchar, cif_audi varchar, totalPlata_A varchar,
	data_inregistrare varchar,
	numar_inregistrare varchar,
	erori int
);

-- Stores the 25 values of one form; a second load of the same declaration is an error at level 4.
create function duk_loader_s1110.insert_identificare(p_formular varchar, v varchar[],
		out message varchar, out level int) as $$
begin
	insert into duk_loader_s1110.identificare values (current_setting('dec.id')::bigint, p_formular,
		v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], v[11], v[12], v[13], v[14], v[15],
		v[16], v[17], v[18], v[19], v[20], v[21], v[22], v[23], v[24], v[25]);
exception when unique_violation then
	message := 'declaratia ' || current_setting('dec.id') || ' este deja incarcata';
	level := 4;
end $$ language plpgsql;

-- Both forms pass the 25 values in the order of the table's columns, luna to totalPlata_A.
create function duk_loader_s1110.insert_identificare_2018(out message varchar, out level int, variadic v varchar[]) as $$
	select * from duk_loader_s1110.insert_identificare('2018', v)
$$ language sql;

create function duk_loader_s1110.insert_identificare_2023(out message varchar, out level int, variadic v varchar[]) as $$
	select * from duk_loader_s1110.insert_identificare('2023', v)
$$ language sql;

-- Registers the stored declaration once (date without '/', number from the sequence) and answers
-- its county (the stored codTT), registration and id.
create function duk_loader_s1110.validari_finale(out message varchar, out level int, out judet varchar,
		out data_inregistrare varchar, out numar_inregistrare varchar, out id int) as $$
declare
	r duk_loader_s1110.identificare;
begin
	update duk_loader_s1110.identificare i
		set data_inregistrare = coalesce(i.data_inregistrare, to_char(current_date, 'DD.MM.YYYY')),
			numar_inregistrare = coalesce(i.numar_inregistrare, nextval('duk_loader_s1110.numar_inregistrare')::varchar)
		where i.id = current_setting('dec.id')::bigint returning * into r;
	if r.id is null then
		message := 'declaratia ' || current_setting('dec.id') || ' nu are identificare incarcata';
		level := 4;
		return;
	end if;
	judet := r.codTT;
	data_inregistrare := r.data_inregistrare;
	numar_inregistrare := r.numar_inregistrare;
	id := r.id;
end $$ language plpgsql;

-- Records the number of errors of the load on the stored declaration.
create function duk_loader_s1110.end_declaratie(out message varchar, out level int, p_erori int) as $$
begin
	update duk_loader_s1110.identificare set erori = p_erori where identificare.id = current_setting('dec.id')::bigint;
	if not found then
		message := 'declaratia ' || current_setting('dec.id') || ' nu are identificare incarcata';
		level := 4;
	end if;
end $$ language plpgsql;
